/*
 * Runs phone-number sign-up in two rounds of asynchronous calls to cloud functions and the AVUser
 * API. Tapping the code button validates the number and asks the "phoneInGroup" function whether
 * it may register. If it may, "registerUser" sends the SMS code and a 60-second cooldown disables
 * the button. Tapping submit sends the code through resetPasswordBySmsCodeInBackground, then a
 * dialog offers a phone login that caches the credentials for auto-login. One progress dialog is
 * shared by every step, and each branch that ends a step must dismiss it.
 */
package com.uber.driver.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.uber.driver.R;
import com.uber.driver.fragment.AlertDialogFragment;
import com.uber.driver.fragment.ParsecProgressDialog;
import com.uber.driver.util.LoginCacheUtil;
import com.uber.driver.util.TextUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	public static final String TAG = "RegisterActivity";

	@ViewInject(R.id.phone_edittext)
	EditText phoneEditText;
	@ViewInject(R.id.security_code_edittext)
	EditText securityCodeEdittext;

	@ViewInject(R.id.submit_button)
	Button submitButton;
	@ViewInject(R.id.get_security_code_button)
	Button getSecurityCodeButton;
	@ViewInject(R.id.cancel_button)
	Button cancelButton;

	/**
	 * Created once in onCreate and shown before each background call. Touching outside cannot
	 * cancel it, so a new callback branch that forgets to dismiss it leaves the screen blocked.
	 */
	ParsecProgressDialog progressDialog;
	/**
	 * Stays null until the first successful registerUser call. onDestroy cancels it so that its
	 * ticks stop touching the button after the activity is gone.
	 */
	MyCount myCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// Must run after setContentView, because the injected views are looked up in the inflated
		// layout and stay null until then.
		ViewUtils.inject(this);

		progressDialog = new ParsecProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Returns true only when the phone field is non-empty and passes TextUtility.isMobilePhone. It
	 * shows one message at the first failing check, so an empty field never gets the format
	 * message.
	 */
	private boolean verifyInput() {
		boolean result = false;
		if (TextUtils.isEmpty(phoneEditText.getText().toString())) {
			showMessage("请输入手机号", this);
		} else if (!TextUtility.isMobilePhone(phoneEditText.getText()
				.toString())) {
			showMessage("请输入正确的手机号", this);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * A bad phone number reports only the phone message. The code field is checked for emptiness
	 * only, not for length or content.
	 */
	private boolean verifySubmitInput() {
		boolean result = false;
		if (verifyInput()) {
			if (TextUtils.isEmpty(securityCodeEdittext.getText().toString())) {
				showMessage("请输入验证码", this);
			} else {
				result = true;
			}
		}
		return result;
	}

	@OnClick(R.id.get_security_code_button)
	public void getSecurityBtnClick(View view) {
		if (!verifyInput()) {
			return;
		}
		final String phone = phoneEditText.getText().toString();

		// 判断手机号是否注册在目标集合
		 Map<String, String> parameters = new HashMap<String, String>();
		 parameters.put("phone", phone);
		 parameters.put("salt", "uberIPhone");
		 progressDialog.show();
		 // A true result chains straight into registerUser with userType 1 and keeps the progress
		 // dialog up. A false result dismisses the dialog and names the rejected number.
		 AVCloud.callFunctionInBackground("phoneInGroup", parameters,
				 new FunctionCallback<Boolean>() {
			 @Override
			 public void done(Boolean b, AVException e) {
				 if (e == null) {
					 // A finishing activity returns here without dismissing the dialog or chaining
					 // the next call.
					 if (isFinishing()) {
						 return;
					 }
					 if (b) {
						 registerUser(phone, 1);
					 } else {
						 progressDialog.dismiss();
                         String tipsStr = "你的电话：" + phone + "， 不属于该应用！";
						 showMessage(tipsStr,
								 RegisterActivity.this);
					 }
				 } else {
					 showMessage(e.getMessage(), RegisterActivity.this);
					 progressDialog.dismiss();
				 }
			 }
		 });
	}

	/**
	 * Dismisses the dialog first on every outcome. The Integer result is ignored, and a failure
	 * shows a short generic toast instead of the server message.
	 */
	private void registerUser(final String phone, int usertype) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("username", phone);
		parameters.put("userType", usertype);
		AVCloud.callFunctionInBackground("registerUser", parameters,
				new FunctionCallback<Integer>() {
					@Override
					public void done(Integer integer, AVException e) {
						progressDialog.dismiss();
						if (e == null) {
							showMessage("验证码已发送，请收到后提交注册",
									RegisterActivity.this);
							// A 60000 ms countdown that ticks every 1000 ms; its ticks count down
							// the button label, and onFinish enables the button again.
							myCount = new MyCount(60 * 1000, 1000);
							myCount.start();
							getSecurityCodeButton.setEnabled(false);
						} else {
							Toast.makeText(getApplicationContext(), "注册失败，请重试",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@OnClick(R.id.submit_button)
	public void submitButtonClick(View view) {
		if (!verifySubmitInput()) {
			return;
		}
		progressDialog.show();
		final String userName = phoneEditText.getText().toString();
		final String password = securityCodeEdittext.getText().toString();
		// The entered code is passed as both the SMS code and the new password. After success the
		// account password therefore equals that code, and showPasswordAndLogin depends on this.
		AVUser.resetPasswordBySmsCodeInBackground(password, password,
				new UpdatePasswordCallback() {

					@Override
					public void done(AVException avException) {
						if (avException == null) {
							showPasswordAndLogin(userName, password);
						} else {
							progressDialog.dismiss();
							// Treats the exception message as JSON and takes its "error" field. If
							// the JSON parse fails, message stays empty and the raw text is used:
							// a plain "timeout" shows "timeout".
							String message = "";
							try {
								message = new JSONObject(
										avException.getMessage())
										.optString("error");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (TextUtils.isEmpty(message)) {
								message = avException.getMessage();
							}
							showMessage(message, RegisterActivity.this);
						}
					}
				});

	}

	private void showPasswordAndLogin(final String userName,
			final String password) {
		progressDialog.dismiss();
		// The dialog shows the code as the password. Its positive button is the only path to login
		// from here.
		final AlertDialogFragment adf = AlertDialogFragment.newInstance(
				"消息提示", "帐号验证成功，密码为：" + password + "，为了帐号安全请及时修改密码", "登录", "");
		adf.setCancelable(true);
		adf.positiveClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Logs in by phone number with the same code-as-password that was just set.
				AVUser.loginByMobilePhoneNumberInBackground(userName,
						password, new LogInCallback<AVUser>() {
							@Override
							public void done(AVUser avUser, AVException e) {
								if (e == null) {
									if (avUser != null) {
										LoginCacheUtil loginCacheUtil = new LoginCacheUtil(
												getApplicationContext());
										loginCacheUtil.saveAutoLogin(true, true);
										// A failure while saving the credentials is only printed;
										// login still proceeds.
										try {
											loginCacheUtil.savePhoneAndPassword(
													userName, password, true);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
										// Closes the keyboard while the focused view still exists,
										// opens the login flow, makes the user current, then
										// finishes.
										closeInputKeyboard(getCurrentFocus());
										goLogin(getApplicationContext());
										AVUser.changeCurrentUser(avUser, true);
										RegisterActivity.this.finish();
									} else {
										showMessage("登录失败，请重试",
												RegisterActivity.this);
									}
								} else if (e.getCode() == 210
										|| e.getCode() == 211) {
									showMessage(e.getMessage(),
											RegisterActivity.this);
								} else {
									showMessage("登录失败，请重试",
											RegisterActivity.this);
								}
							}
						});
			}
		};
		// Closes both this dialog and the progress dialog.
		adf.negativeClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				adf.dismiss();
				progressDialog.dismiss();
			}
		};
		adf.show(getSupportFragmentManager(), TAG);
	}

	@OnClick(R.id.cancel_button)
	public void cancelButtonClick(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myCount != null) {
			myCount.cancel();
		}
	}

	/**
	 * Drives the button label during the cooldown. It uses integer seconds, so 45300 ms left shows
	 * 45.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the original label and makes a new code request possible.
			getSecurityCodeButton.setText("获得验证码");
			getSecurityCodeButton.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getSecurityCodeButton.setText("请等待" + millisUntilFinished / 1000
					+ "秒");
		}
	}
}
