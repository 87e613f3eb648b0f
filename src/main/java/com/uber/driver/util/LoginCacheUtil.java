/*
 * Stores login state in two places: a SharedPreferences file for flags and tokens, and a LoginInfo
 * table keyed by phone for saved accounts. The constructor initializes the RSA helper and loads or
 * creates a random per-install AES key kept in its own preference file, so clearLoginInfo, which
 * wipes only the login cache file, leaves that key alone. Passwords reach the table through
 * savePhoneAndPassword, encrypted with the key, and are read back through decryptPassword. When a
 * user is saved as current, every other row's login flag is cleared first, and getCurrentUser
 * returns the first flagged row.
 */
package com.uber.driver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.uber.driver.model.LoginInfo;

import java.security.SecureRandom;
import java.util.List;

public class LoginCacheUtil {
    public static final String TOKEN_KEY = "token";
    public static final String MOBILE_USER_KEY = "user";
    public static final String PASSWORD_KEY = "password";
    public static final String CONTACT_NAME_KEY = "name_key";
    public static final String CONTACT_PHONE_KEY = "phone_key";
    public static final String LOGIN_CACHE_FILE = "login_cache";
    public static final String KEY_CACHE_FILE = "key_cache";
    public static final String WORKER_IDS_KEY = "worker_ids_key";
    public static final String GETUI_TOKEN = "GETUI_TOKEN";

    public static final String LENGTH_KEY = "lk";
    public static final String SAVE_PASSWORD_KEY = "savePassword";
    public static final String AUTO_LOGIN_KEY = "autoLogin";

    RSACodeHelper rsaHelper;

    Context mContext;
    private String passwordKey;

    public LoginCacheUtil(Context context) {
        mContext = context;
        rsaHelper = new RSACodeHelper();
        rsaHelper.initKey(context);
        // The password key is made at random once per install and kept apart from the login cache.
        SharedPreferences keyPreference = context.getSharedPreferences(KEY_CACHE_FILE, Context.MODE_PRIVATE);
        passwordKey = keyPreference.getString(PASSWORD_KEY, null);
        if (passwordKey == null) {
            // 16 random bytes make a 128-bit key, which Base64 without line breaks stores as a
            // 24-character string.
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            passwordKey = Base64.encodeToString(key, Base64.NO_WRAP);
            // commit writes synchronously, so the key is on disk before any password is encrypted
            // with it; if this key is lost, passwords already stored cannot be decrypted.
            keyPreference.edit().putString(PASSWORD_KEY, passwordKey).commit();
        }
    }

    /**
     * Writes both flags in one commit; isSavePassword and isAutoLogin read them back, each
     * defaulting to false if never saved.
     */
    public void saveAutoLogin(boolean savePassword, boolean autoLogin) {
        SharedPreferences loginCachePreference = mContext
                .getSharedPreferences(LoginCacheUtil.LOGIN_CACHE_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = loginCachePreference.edit();
        editor.putBoolean(SAVE_PASSWORD_KEY, savePassword);
        editor.putBoolean(AUTO_LOGIN_KEY, autoLogin);
        editor.commit();
    }

    public void savePhoneAndPassword(String phone, String password, boolean isCurrentUser) throws Exception {
        // If AESUtil.encrypt throws, the exception reaches the caller and nothing is saved.
        saveLoginInfo(phone, AESUtil.encrypt(passwordKey, password), isCurrentUser);
    }

    public void clearLoginInfo() {
        SharedPreferences loginCachePreference = mContext
                .getSharedPreferences(LoginCacheUtil.LOGIN_CACHE_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = loginCachePreference.edit();
        // Removes every key in the login cache file, including the token and both flags; database
        // rows and the password key file are untouched.
        editor.clear();
        editor.commit();
    }

    public boolean isSavePassword() {
        SharedPreferences loginCachePreference = mContext
                .getSharedPreferences(LoginCacheUtil.LOGIN_CACHE_FILE,
                        Context.MODE_PRIVATE);
        return loginCachePreference.getBoolean(SAVE_PASSWORD_KEY, false);
    }

    public boolean isAutoLogin() {
        SharedPreferences loginCachePreference = mContext
                .getSharedPreferences(LoginCacheUtil.LOGIN_CACHE_FILE,
                        Context.MODE_PRIVATE);
        return loginCachePreference.getBoolean(AUTO_LOGIN_KEY, false);
    }

    public String getToken() {
        // Returns null without a context, and "" if no token was stored, so callers must treat
        // both as absent.
        if (mContext == null) {
            return null;
        }
        SharedPreferences loginCachePreference = mContext
                .getSharedPreferences(LoginCacheUtil.LOGIN_CACHE_FILE,
                        Context.MODE_PRIVATE);
        return loginCachePreference.getString(TOKEN_KEY, "");
    }

    public int getPassLength() {
        SharedPreferences loginCachePreference = mContext
                .getSharedPreferences(LoginCacheUtil.LOGIN_CACHE_FILE,
                        Context.MODE_PRIVATE);
        // Returns 0 if no length was ever stored.
        return loginCachePreference.getInt(LENGTH_KEY, 0);
    }


    public String decryptPassword(String encryptPW) throws Exception {
        // Only values encrypted with this install's key decrypt; anything else throws to the
        // caller.
        return AESUtil.decrypt(passwordKey, encryptPW);
    }

    public String getPassword() {
        if (mContext == null) {
            return null;
        }
        SharedPreferences loginCachePreference = mContext
                .getSharedPreferences(LoginCacheUtil.LOGIN_CACHE_FILE,
                        Context.MODE_PRIVATE);
        return loginCachePreference.getString(PASSWORD_KEY, "");
    }


    /**
     * Static, so it can be used without building the helper and its RSA and key setup; returns ""
     * if no token is stored.
     */
    public static String getDevicetoken(Context ctx) {
        SharedPreferences loginCachePreference = ctx
                .getSharedPreferences(LoginCacheUtil.LOGIN_CACHE_FILE,
                        Context.MODE_PRIVATE);
        return loginCachePreference.getString(GETUI_TOKEN, "");
    }

    public void clearCurrentLoginStatus() {
        Selector selector = Selector.from(LoginInfo.class);
        selector = selector.where("isLogin", "=", true);
        try {
            final DbUtils dbUtils = DbUtils.create(mContext);
            final List<LoginInfo> loginInfoList = dbUtils.findAll(selector);
            // Each flagged row is set false and updated on its own; a database error part way
            // through leaves the earlier rows already changed.
            if (loginInfoList != null && loginInfoList.size() > 0) {
                for (LoginInfo info : loginInfoList) {
                    info.setLogin(false);
                    dbUtils.update(info);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveLoginInfo(String phone, String password, boolean isCurrentUser) {
        if (isCurrentUser) {
            // Clearing first leaves the row saved below as the only one flagged; if this phone was
            // already logged in, its flag is cleared and then set again.
            clearCurrentLoginStatus();
        }

        DbUtils db = DbUtils.create(mContext);
        // Reusing the existing row for this phone makes saveOrUpdate update it instead of
        // inserting a duplicate.
        LoginInfo info = getLoginInfo(phone);
        if (info == null) {
            info = new LoginInfo();
        }
        info.setPhone(phone);
        // Stored exactly as given; savePhoneAndPassword passes the encrypted form, while direct
        // callers pass whatever they hold.
        info.setPassword(password);
        info.setLogin(isCurrentUser);
        try {
            db.saveOrUpdate(info);
        } catch (DbException e) {
            // A save failure is only printed, so the caller cannot tell that nothing was written.
            e.printStackTrace();
        }
    }

    public LoginInfo getLoginInfo(String phone) {
        DbUtils db = DbUtils.create(mContext);
        try {
            // Looks up by phone as the row id; returns null both when there is no row and when the
            // query fails.
            LoginInfo info = db.findById(LoginInfo.class, phone);
            if (info != null) {
                return info;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public LoginInfo getCurrentUser() {
        DbUtils db = DbUtils.create(mContext);
        LoginInfo info = null;
        try {
            Selector selector = Selector.from(LoginInfo.class);
            selector.where("isLogin", "=", true);
            // Returns null when no row is flagged; with several flagged rows, which one comes
            // first is not ordered.
            info = db.findFirst(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return info;
    }


}
