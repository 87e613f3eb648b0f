// Stand-in for the LeanCloud SDK (com.avos.avoscloud): users (class _User), sign-in and passwords, in memory.
package com.avos.avoscloud;

import java.util.Map;

public class AVUser extends AVObject {
    AVUser() { super("_User"); }

    public static AVUser getCurrentUser() { return AVOSCloud.currentUser; }

    /**
     * The save flag is ignored, so the user is held only in memory. The LeanCloud SDK with save
     * true also keeps the current user in local storage for later launches.
     */
    public static void changeCurrentUser(AVUser user, boolean save) { AVOSCloud.currentUser = user; }

    public static void logOut() { AVOSCloud.currentUser = null; }

    public String getUsername() { return getString("username"); }

    public String getMobilePhoneNumber() { return getString("mobilePhoneNumber"); }

    public static void loginByMobilePhoneNumberInBackground(String phone, String password, LogInCallback<AVUser> callback) {
        AVOSCloud.async(() -> {
            String id = AVOSCloud.find("_User", "mobilePhoneNumber", phone);
            if (id == null) throw new AVException(211, "Could not find user");
            Map<String, Object> row = AVOSCloud.rows("_User").get(id);
            if (password == null || !password.equals(row.get("password")))
                throw new AVException(210, "The username and password mismatch.");
            return AVOSCloud.currentUser = (AVUser) AVOSCloud.make("_User", id, row);
        }, callback::done);
    }

    public static void resetPasswordBySmsCodeInBackground(String smsCode, String newPassword, UpdatePasswordCallback callback) {
        AVOSCloud.async(() -> {
            String id = AVOSCloud.find("_User", "smsCode", smsCode);
            if (id == null) throw new AVException(603, "Invalid SMS code.");
            Map<String, Object> row = AVOSCloud.rows("_User").get(id);
            row.put("password", newPassword);
            row.remove("smsCode");
            return null;
        }, (v, e) -> callback.done(e));
    }

    public void updatePasswordInBackground(String oldPassword, String newPassword, UpdatePasswordCallback callback) {
        AVOSCloud.async(() -> {
            Map<String, Object> row = AVOSCloud.rows("_User").get(objectId);
            if (row == null || oldPassword == null || !oldPassword.equals(row.get("password")))
                throw new AVException(210, "The username and password mismatch.");
            row.put("password", newPassword);
            return null;
        }, (v, e) -> callback.done(e));
    }
}
