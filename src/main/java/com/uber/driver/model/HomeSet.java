/*
 * Menu entry with a name, an inorOut value and a URL, parsed from a JSON object string.
 */
package com.uber.driver.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeSet {
    private String homeName;
    private String inorOut;
    private String homeUrl;

    /**
     * optString turns missing keys into empty strings; only text that is not a JSON object fails,
     * and that returns null after logging the exception.
     */
    public static HomeSet getInstanceFromJSON(String json) {
        try {
            JSONObject object = new JSONObject(json);
            HomeSet homeSet = new HomeSet();
            homeSet.setHomeName(object.optString("homeName"));
            homeSet.setInorOut(object.optString("inorOut"));
            homeSet.setHomeUrl(object.optString("homeUrl"));
            return homeSet;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public String getInorOut() {
        return inorOut;
    }

    public void setInorOut(String inorOut) {
        this.inorOut = inorOut;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }
}
