/*
 * Edits the logged-in member's email address. The field is pre-filled from the "key_email" extra
 * when that extra is not blank. The confirm button validates the address and then posts the member
 * id, token and email to the profile endpoint. On success the activity shows a toast and closes.
 */
package cn.dalrelix.taxrefund.mine.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.dalrelix.taxrefund.R;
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

public class EditEmailActivity extends BaseActivity {

	EditText	editEmail;
	TokenInfo	tokenInfo;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_email);
		initHeader(true, "修改邮箱");

		// Read once here; every later click reuses this same token object.
		tokenInfo = App.getInstance().getTokenInfo();

		editEmail = findViewById(R.id.editEmail);
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				executeSetEmail();
			}
		});

		String email = getIntent().getStringExtra("key_email");
		if (!StringUtil.isBlank(email)) {
			editEmail.setText(email);
		}
	}

	private void executeSetEmail() {
		// The format check runs before any request, so a bad address only shows a toast.
		if (!StringUtil.isEmail(editEmail.getText().toString())) {
			toastShort("邮箱地址格式错误!");
			return;
		}
		JsonObject postObj = new JsonObject();
		// Prefixing "" turns the member id into a JSON string rather than a number.
		postObj.addProperty("member_id", "" + tokenInfo.getMemberId());
		postObj.addProperty("member_token", tokenInfo.getToken());
		postObj.addProperty("email", editEmail.getText().toString());

		NetConnUtil.post(getActivity(), Urls.updateProfile, postObj.toString(), new NetCallback() {
			@Override public void onFailed(String exceptionMsg) {

			}

			@Override public void onSuccess(String responseJson) {
				BaseResult result = new Gson().fromJson(responseJson, BaseResult.class);
				// Success is decided by the server's result; on failure the server's message is
				// shown and the screen stays open for another try.
				if (result.isSuccess()) {
					toastShort("修改成功！");
					getActivity().finish();
				} else {
					toastShort(result.getErrorMsg());
				}
			}
		});
	}
}
