/*
 * Initializes the AVOSCloud SDK with the app's ID and key once, when the process starts and before
 * any activity runs. It also holds a refreshMyHome flag, set through setRefreshMyHome.
 */
package com.uber.driver;

import android.app.Application;

import com.avos.avoscloud.AVOSCloud;
import com.uber.driver.util.Constants;

public class UberApplication extends Application {

    boolean refreshMyHome = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AVOSCloud.initialize(this, Constants.APP_ID, Constants.APP_KEY);
    }

    public void setRefreshMyHome(boolean refreshMyHome) {
        this.refreshMyHome = refreshMyHome;
    }
}
