/*
 * Database row model for the xUtils library that holds one cached login.
 */
package com.uber.driver.model;

import com.lidroid.xutils.db.annotation.Id;

public class LoginInfo {
    /**
     * The phone is the row's primary key, so there is one row per phone.
     */
    @Id
    private String phone;
    /**
     * Kept in the form LoginActivity passes to decryptPassword before showing it.
     */
    private String password;
    private boolean isLogin;
    private String uberAccount;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public String getUberAccount() {
        return uberAccount;
    }

    public void setUberAccount(String uberAccount) {
        this.uberAccount = uberAccount;
    }
}
