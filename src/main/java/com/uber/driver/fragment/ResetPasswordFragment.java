/*
 * Form fragment with old, new and repeat password fields. The submit click checks them locally,
 * then asks AVUser to change the password in the background. On success the new password is
 * written to LoginCacheUtil so the cached login matches, the fields are cleared and a toast
 * confirms.
 */
package com.uber.driver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.uber.driver.R;
import com.uber.driver.util.LoginCacheUtil;

/**
 * Changes the current user's password, and the cached one with it.
 */
public class ResetPasswordFragment extends Fragment implements View.OnClickListener {
    EditText oldPasswordEditText;
    EditText newPasswordEditText;
    EditText repeatPasswordEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        oldPasswordEditText = (EditText) view.findViewById(R.id.old_password_edittext);
        newPasswordEditText = (EditText) view.findViewById(R.id.new_password_edittext);
        repeatPasswordEditText = (EditText) view.findViewById(R.id.repeat_password_edittext);
        view.findViewById(R.id.submit_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String oldPassword = oldPasswordEditText.getText().toString();
        final String newPassword = newPasswordEditText.getText().toString();
        // For the old password only emptiness is checked; the server decides whether it is right.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
            showMessage("请输入原密码和新密码");
            return;
        }
        // The repeat must equal the new password exactly; on a mismatch nothing is sent.
        if (!newPassword.equals(repeatPasswordEditText.getText().toString())) {
            showMessage("两次输入的新密码不一致");
            return;
        }
        final AVUser user = AVUser.getCurrentUser();
        user.updatePasswordInBackground(oldPassword, newPassword, new UpdatePasswordCallback() {
            @Override
            public void done(AVException e) {
                // The callback can come after the fragment is detached; getActivity() is then
                // null, and both the toast and LoginCacheUtil need that context, so nothing is
                // done.
                if (getActivity() == null) {
                    return;
                }
                if (e != null) {
                    showMessage(e.getMessage());
                    return;
                }
                try {
                    // The cache entry uses the same user's phone with the new password.
                    new LoginCacheUtil(getActivity()).savePhoneAndPassword(user.getMobilePhoneNumber(), newPassword, true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Fields are cleared only on success, so a failed attempt keeps the input for
                // another try.
                oldPasswordEditText.setText("");
                newPasswordEditText.setText("");
                repeatPasswordEditText.setText("");
                showMessage("密码修改成功");
            }
        });
    }

    private void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
