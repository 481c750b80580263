/*
 * Binds a phone number to the logged-in member, or changes it, depending on the "key_got_mobile"
 * extra. That flag, stored in hasMobile, picks the title, the button text, whether the field is
 * pre-filled and which endpoint is used. Requesting a code checks the number, posts it, and starts
 * a 60-second countdown once the server accepts. The countdown's isCounting flag blocks further
 * code requests while it runs. Confirming posts the number, code, member id and token; on success
 * it updates the cached user info and closes. onDestroy cancels the timer.
 */
package cn.dalrelix.taxrefund.mine.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class EditPhoneActivity extends BaseActivity {

	TextView	tvGetCode;
	EditText	editPhone;
	EditText	editCode;
	Button		btnConfirm;

	TokenInfo	tokenInfo;
	/**
	 * 是否获取过手机号码
	 */
	boolean		hasMobile;
	String		phoneNumber;
	/**
	 * Set on each timer tick and cleared in onFinish; it gates the get-code click.
	 */
	boolean		isCounting;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_phone);

		// Must run before initHeader and initViews, since both read hasMobile.
		loadIntentData();

		if (hasMobile) {
			initHeader(true, "修改手机");
		} else {
			initHeader(true, "绑定手机");
		}

		initViews();
		initEvents();
	}

	private void loadIntentData() {
		tokenInfo = App.getInstance().getTokenInfo();
		hasMobile = getIntent().getBooleanExtra("key_got_mobile", false);
		if (hasMobile) {
			// Read only when the flag is set, so phoneNumber stays null for a first-time bind.
			phoneNumber = getIntent().getStringExtra("key_mobile");
		}
	}

	private void initViews() {
		btnConfirm = findViewById(R.id.btnConfirm);
		if (hasMobile) {
			btnConfirm.setText("修改");
		} else {
			btnConfirm.setText("绑定");
		}
		tvGetCode = findViewById(R.id.tvGetCode);
		editPhone = findViewById(R.id.editPhone);
		editCode = findViewById(R.id.editCode);

		if (hasMobile) {
			editPhone.setText(phoneNumber);
		}
	}

	private void initEvents() {
		tvGetCode.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// While the countdown runs, taps on the get-code text are ignored.
				if (!isCounting) {
					executeGetCode();
				}
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				if (hasMobile) {
					executeSetPhone(Urls.modifyPhone);
				} else {
					executeSetPhone(Urls.bindPhone);
				}
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void executeGetCode() {
		// An invalid number shows a toast from checkPhone and sends no request.
		if (!checkPhone()) {
			return;
		}
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("mobile", editPhone.getText().toString());

		NetConnUtil.post(getActivity(), Urls.getValidateCode, jsonObject.toString(), new NetCallback() {
			@Override public void onFailed(String exceptionMsg) {
				toastShort("请求异常！");
			}

			@Override public void onSuccess(String responseJson) {
				// A null body is dropped silently, with no toast and no countdown.
				if (responseJson != null) {
					BaseResult baseResult = new Gson().fromJson(responseJson, BaseResult.class);
					if (baseResult.isSuccess()) {
						toastShort("发送验证码成功，请注意查收");
						// The countdown starts only after the server reports success, so a
						// rejected request leaves the button usable at once.
						countDownTimer.start();
					} else {
						toastShort(baseResult.getErrorMsg());
					}
				}
			}
		});
	}

	private boolean checkPhone() {
		// The blank check runs first, so an empty field gets the "enter a number" toast rather
		// than the invalid-number one.
		if (StringUtil.isBlank(editPhone.getText())) {
			toastShort("请输入手机号码！");
			return false;
		} else if (!StringUtil.isMobilePhone(editPhone.getText().toString())) {
			toastShort("请填写有效的手机号！");
			return false;
		}
		return true;
	}

	/**
	 * The caller passes the endpoint; the number and code are sent as typed, without the
	 * checkPhone validation.
	 */
	private void executeSetPhone(String api) {
		JsonObject postObj = new JsonObject();
		postObj.addProperty("mobile", editPhone.getText().toString());
		postObj.addProperty("validate_code", editCode.getText().toString());
		postObj.addProperty("member_id", "" + tokenInfo.getMemberId());
		postObj.addProperty("member_token", tokenInfo.getToken());

		NetConnUtil.post(getActivity(), api, postObj.toString(), new NetCallback() {
			@Override public void onFailed(String exceptionMsg) {
				toastShort("接口异常");
			}

			@Override public void onSuccess(String responseJson) {
				BaseResult result = new Gson().fromJson(responseJson, BaseResult.class);
				if (result.isSuccess()) {
					//修改成功后，更新用户信息
					App.getInstance().getUserInfo().setMobile(editPhone.getText().toString());
					toastShort("成功！");
					getActivity().finish();
				} else {
					toastShort(result.getErrorMsg());
				}
			}
		});
	}

	/**
	 * 60s倒计时
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
		// 60000 ms in total with a tick every 1000 ms; integer division drops the fraction, so
		// 45300 ms left shows "(45s)".
		@Override public void onTick(long millisUntilFinished) {
			isCounting = true;
			int second = (int) (millisUntilFinished / 1000);
			tvGetCode.setText("发送成功(" + second + "s)");
		}

		@Override public void onFinish() {
			// Clears the guard and restores the label so a new code can be requested.
			isCounting = false;
			tvGetCode.setText("获取验证码");
		}
	};

	@Override protected void onDestroy() {
		// 离开页面时停止倒计时
		countDownTimer.cancel();
		super.onDestroy();
	}
}
