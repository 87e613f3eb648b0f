/*
 * Login screen that checks the phone and password, then signs in by mobile number through AVUser
 * in the background while a modal progress dialog shows. On create it refills the form from the
 * cached login when password saving is on, and it may log in at once; the login button runs the
 * same path. On success it stores the credentials and both checkbox choices through
 * LoginCacheUtil, hides the keyboard, opens the drawer activity and finishes, so back does not
 * return here.
 */
package com.uber.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.uber.driver.R;
import com.uber.driver.activity.slidemenu.LeftDrawerActvity;
import com.uber.driver.fragment.ParsecProgressDialog;
import com.uber.driver.model.LoginInfo;
import com.uber.driver.util.LoginCacheUtil;
import com.uber.driver.util.TextUtility;

public class LoginActivity extends BaseActivity {

	public static final String TAG = "LoginActivity";

	@ViewInject(R.id.phone_edittext)
	EditText phoneEditText;
	@ViewInject(R.id.password_edittext)
	EditText passwordEditText;
	@ViewInject(R.id.save_password_checkbox)
	CheckBox savePasswordCheckBox;
	@ViewInject(R.id.auto_login_checkbox)
	CheckBox autoLoginCheckBox;

	ParsecProgressDialog progressDialog;
	LoginCacheUtil loginCacheUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Fields marked @ViewInject stay null until this call, so it must come after
		// setContentView and before any field is used.
		ViewUtils.inject(this);

		progressDialog = new ParsecProgressDialog(this);
		// Touching outside cannot close the dialog while a request is running.
		progressDialog.setCanceledOnTouchOutside(false);

		loginCacheUtil = new LoginCacheUtil(getApplicationContext());
		LoginInfo info = loginCacheUtil.getCurrentUser();
		if (info != null && loginCacheUtil.isSavePassword()) {
			phoneEditText.setText(info.getPhone());
			try {
				// If decrypting fails, only the password field stays unfilled; the phone and
				// checkboxes are still restored.
				passwordEditText.setText(loginCacheUtil.decryptPassword(info.getPassword()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			savePasswordCheckBox.setChecked(true);
			autoLoginCheckBox.setChecked(loginCacheUtil.isAutoLogin());
			// Auto login runs with the restored fields and goes through the same checks, so a
			// failed decrypt leaves the password empty and stops it with a prompt.
			if (loginCacheUtil.isAutoLogin()) {
				login();
			}
		}
	}

	@OnClick(R.id.login_button)
	public void loginButtonClick(View view) {
		login();
	}

	@OnClick(R.id.register_button)
	public void registerButtonClick(View view) {
		startActivity(new Intent(this, RegisterActivity.class));
	}

	private void login() {
		final String phone = phoneEditText.getText().toString();
		final String password = passwordEditText.getText().toString();
		// The checks stop at the first failure, in this order: empty phone, phone rejected by
		// TextUtility.isMobilePhone, empty password. Each shows one toast and sends nothing.
		if (TextUtils.isEmpty(phone)) {
			showMessage("请输入手机号", this);
			return;
		} else if (!TextUtility.isMobilePhone(phone)) {
			showMessage("请输入正确的手机号", this);
			return;
		} else if (TextUtils.isEmpty(password)) {
			showMessage("请输入密码", this);
			return;
		}
		progressDialog.show();
		AVUser.loginByMobilePhoneNumberInBackground(phone, password,
				new LogInCallback<AVUser>() {
					@Override
					public void done(AVUser avUser, AVException e) {
						// Dismissed first so the dialog closes on both error and success.
						progressDialog.dismiss();
						if (e != null) {
							// The server's error text is shown as is, and the user stays on this
							// screen.
							showMessage(e.getMessage(), LoginActivity.this);
							return;
						}
						try {
							// A failure to cache is only logged; the login still goes on.
							loginCacheUtil.savePhoneAndPassword(phone, password, true);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						loginCacheUtil.saveAutoLogin(savePasswordCheckBox.isChecked(),
								autoLoginCheckBox.isChecked());
						closeInputKeyboard(getCurrentFocus());
						startActivity(new Intent(LoginActivity.this, LeftDrawerActvity.class));
						finish();
					}
				});
	}
}
