/*
 * Changes the logged-in member's password. The confirm click first runs checkValues and only then
 * calls setPassword, which posts the member id, token, old password and new password to the
 * modify-password endpoint. After a successful change it opens the login screen and logs the
 * member out through App.
 */
package cn.dalrelix.taxrefund.mine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.auth.activities.LoginActivity;
import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.Urls;
import cn.dalrelix.taxrefund.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class EditPasswordActivity extends BaseActivity {

	TokenInfo	tokenInfo;
	EditText	edtOriginalPwd;
	EditText	edtNewPwd, edtConfirmPwd;
	Button		btnConfirm;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_password);
		initHeader(true, "修改密码");

		tokenInfo = App.getInstance().getTokenInfo();

		// initViews must run before initEvents, because initEvents attaches its listener to
		// btnConfirm, which initViews looks up.
		initViews();
		initEvents();
	}

	private void initViews() {
		edtOriginalPwd = findViewById(R.id.editOriginalPwd);
		edtNewPwd = findViewById(R.id.editPassword);
		edtConfirmPwd = findViewById(R.id.editPasswordConfirm);
		btnConfirm = findViewById(R.id.btnConfirm);
	}

	private void initEvents() {
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				if (checkValues()) {
					setPassword();
				}
			}
		});
	}

	/**
	 * The checks run in order, and the first failure shows its toast and returns false. For
	 * example, old "a", new "x" and confirm "y" pass the three blank checks but stop at the
	 * mismatch. The new password is never compared with the old one here.
	 */
	private boolean checkValues() {
		if (StringUtil.isBlank(edtOriginalPwd.getText().toString())) {
			toastShort("请输入原密码");
			return false;
		}
		String pwd1 = edtNewPwd.getText().toString();
		if (StringUtil.isBlank(pwd1)) {
			toastShort("请输入新密码");
			return false;
		}
		String pwd2 = edtConfirmPwd.getText().toString();
		if (StringUtil.isBlank(pwd2)) {
			toastShort("请再次输入新密码");
			return false;
		}
		if (!pwd1.equals(pwd2)) {
			toastShort("两次输入的新密码不一致!");
			return false;
		}
		return true;
	}

	private void setPassword() {
		JsonObject postObj = new JsonObject();
		postObj.addProperty("member_id", "" + tokenInfo.getMemberId());
		postObj.addProperty("member_token", tokenInfo.getToken());
		// The confirm field is only compared locally and is not sent; only the old and new
		// passwords go to the server.
		postObj.addProperty("old_password", edtOriginalPwd.getText().toString());
		postObj.addProperty("new_password", edtNewPwd.getText().toString());

		NetConnUtil.post(getActivity(), Urls.modifyPassword, postObj.toString(), new NetCallback() {
			@Override public void onFailed(String exceptionMsg) {

			}

			@Override public void onSuccess(String responseJson) {
				BaseResult result = new Gson().fromJson(responseJson, BaseResult.class);
				if (result.isSuccess()) {
					toastShort("修改成功！");
					// The login screen is started before logOut is called on App; this activity
					// does not call finish itself.
					startActivity(new Intent(getActivity(), LoginActivity.class));
					App.getInstance().logOut();
				} else {
					toastShort(result.getErrorMsg());
				}
			}
		});
	}
}
