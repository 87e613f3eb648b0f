/*
 * Push message payload with alert text and a type, read from JSON. It is Serializable so it can
 * travel as an intent extra.
 */
package com.uber.driver.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class UNotification implements Serializable {
    private static final long serialVersionUID = 1L;
    private String alert;
    private String type;

    /**
     * Missing keys give empty strings; text that is not a JSON object returns null after logging.
     */
    public static UNotification getInstanceFromJSON(String json) {
        try {
            JSONObject object = new JSONObject(json);
            UNotification notification = new UNotification();
            notification.alert = object.optString("alert");
            notification.type = object.optString("type");
            return notification;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAlert() {
        return alert;
    }

    public String getType() {
        return type;
    }
}
