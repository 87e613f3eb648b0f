/*
 * Robolectric tests of the login and registration screens, written with the Steps helpers. They
 * check that a correct login reaches LeftDrawerActvity and that a remembered login fills in and
 * submits itself. They check that wrong passwords, empty phones, unlisted phones and wrong SMS
 * codes are refused. Registration takes its code from the SMS message the backend logs, and that
 * code becomes the password.
 */
package com.uber.driver.activity;

import static com.uber.driver.Steps.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.uber.driver.R;
import com.uber.driver.activity.slidemenu.LeftDrawerActvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginOpensMainScreenAndRememberedLoginStartsByItself() {
        // Both boxes are checked so the credentials are stored and the next login screen logs in
        // on its own.
        LoginActivity login = typeLogin(PHONE, "123456");
        ((CheckBox) login.findViewById(R.id.save_password_checkbox)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.auto_login_checkbox)).setChecked(true);
        click(login, R.id.login_button);
        assertTrue(login.isFinishing());
        // Consumes the main screen intent so the later check of the same kind starts clean.
        started(LeftDrawerActvity.class);

        // A fresh login screen fills in the stored phone and password, then finishes and starts
        // the main screen without a click.
        LoginActivity next = open(LoginActivity.class, new Intent());
        assertEquals(PHONE, text(next, R.id.phone_edittext));
        assertEquals("123456", text(next, R.id.password_edittext));
        assertTrue(next.isFinishing());
        started(LeftDrawerActvity.class);
    }

    @Test
    public void loginRefusesWrongPasswordAndEmptyPhone() {
        LoginActivity login = typeLogin(PHONE, "654321");
        click(login, R.id.login_button);
        // The backend's own error message becomes the toast, and the screen stays open.
        assertEquals("The username and password mismatch.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        type(login, R.id.phone_edittext, "");
        click(login, R.id.login_button);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupPhoneRegistersWithSmsCodeAndLogsIn() {
        click(open(LoginActivity.class, new Intent()), R.id.register_button);
        RegisterActivity register = follow(RegisterActivity.class);
        type(register, R.id.phone_edittext, "13900000002");
        click(register, R.id.get_security_code_button);
        // While waiting for the code, the button shows a countdown text and is disabled.
        assertTrue(text(register, R.id.get_security_code_button).startsWith("请等待"));
        assertFalse(register.findViewById(R.id.get_security_code_button).isEnabled());
        // The backend logs the SMS it sends under tag AVOSCloud, and the first such line is used.
        String log = ShadowLog.getLogsForTag("AVOSCloud").get(0).msg;
        // The greedy leading .* leaves the last run of six digits for the group: a line ending in
        // 123456 yields 123456. A line with no such run comes back unchanged.
        String code = log.replaceAll(".*(\\d{6}).*", "$1");
        assertTrue(log.contains("13900000002"));

        type(register, R.id.security_code_edittext, code);
        click(register, R.id.submit_button);
        // On success a dialog shows the new password, which equals the SMS code.
        assertTrue(((String) shadowOfDialogMessage()).contains("密码为：" + code));
        // Confirming finishes registration and opens login with the phone filled in, and that
        // login then starts the main screen by itself.
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(register.isFinishing());
        LoginActivity login = follow(LoginActivity.class);
        assertEquals("13900000002", text(login, R.id.phone_edittext));
        started(LeftDrawerActvity.class);
    }

    @Test
    public void registerRefusesOutsiderWrongCodeAndEmptyPhone() {
        RegisterActivity register = open(RegisterActivity.class, new Intent());
        click(register, R.id.get_security_code_button);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        type(register, R.id.phone_edittext, "13700000003");
        click(register, R.id.get_security_code_button);
        // A phone the backend does not list is refused with a toast naming it.
        assertEquals("你的电话：13700000003， 不属于该应用！", ShadowToast.getTextOfLatestToast());

        type(register, R.id.security_code_edittext, "000000");
        click(register, R.id.submit_button);
        // A wrong code gets the backend's message, and the button still shows its first label, so
        // no countdown started for the refused phone.
        assertEquals("Invalid SMS code.", ShadowToast.getTextOfLatestToast());
        assertEquals("获得验证码", ((Button) register.findViewById(R.id.get_security_code_button)).getText().toString());
    }

    /**
     * Uses the fully qualified shadowOf because it is not statically imported in this file.
     */
    private static CharSequence shadowOfDialogMessage() {
        return org.robolectric.Shadows.shadowOf(dialog()).getMessage();
    }
}
