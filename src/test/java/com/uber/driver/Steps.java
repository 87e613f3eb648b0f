/*
 * Each screen action drains the main looper before returning, so the next assertion sees its
 * effect. Started screens are checked through Robolectric's record of started intents, and each
 * record is taken once. Backend reads and writes use AVOSCloud calls, and their results are read
 * after idle. login chains typeLogin, click and follow.
 */
package com.uber.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.uber.driver.activity.LoginActivity;
import com.uber.driver.activity.slidemenu.LeftDrawerActvity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What a user does on screen, shared by the tests. */
public class Steps {
    /**
     * The phone of the driver the backend already holds, logged in with 123456 by login().
     */
    public static final String PHONE = "13800000001";

    public static void idle() {
        // Runs every task queued on the main looper until none are left, including results posted
        // there by background work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup drives the activity to resumed and visible, and idle then finishes work posted
        // during startup.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity that the app asked for last, checked against cls and opened. */
    public static <T extends Activity> T follow(Class<T> cls) {
        return open(cls, started(cls));
    }

    public static Intent started(Class<?> cls) {
        // getNextStartedActivity removes the intent it returns, so the same start cannot be
        // matched twice.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The next start must name an explicit component, or getComponent() gives null and this
        // line throws.
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    /**
     * Sets the whole text in one step, with no key events and no idle.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks, then idles so work posted by the listener runs before returning.
     */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The latest AlertDialog Robolectric saw shown.
     */
    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void choose(int item) {
        // Clicks the list item at that index in the latest dialog, then idles to apply the choice.
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    /**
     * Leaves the form unsubmitted so tests can set checkboxes first.
     */
    public static LoginActivity typeLogin(String phone, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.phone_edittext, phone);
        type(login, R.id.password_edittext, password);
        return login;
    }

    /** Logs the seeded driver in on the login screen and opens the main screen. */
    public static LeftDrawerActvity login() {
        click(typeLogin(PHONE, "123456"), R.id.login_button);
        return follow(LeftDrawerActvity.class);
    }

    /** The stored object with that id, or the first whose key holds value, read back through the backend. */
    public static AVObject find(String className, String key, Object value) {
        // The array slot lets the anonymous callback hand back the object. It stays null on any
        // error, so a missing object reads as null.
        final AVObject[] found = new AVObject[1];
        GetCallback<AVObject> callback = new GetCallback<AVObject>() {
            @Override
            public void done(AVObject object, AVException e) {
                found[0] = object;
            }
        };
        // A null key means value is an objectId. Otherwise the first object whose key equals value
        // is returned.
        if (key == null) {
            new AVQuery<AVObject>(className).getInBackground((String) value, callback);
        } else {
            new AVQuery<AVObject>(className).whereEqualTo(key, value).getFirstInBackground(callback);
        }
        // The result is read only after idle, which lets the queued callback run.
        idle();
        return found[0];
    }

    public static AVObject save(AVObject object, Object... keysAndValues) {
        // Pairs come as key then value. An odd count throws on the missing last value, and a
        // non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        try {
            // Saves synchronously and turns a backend error into a test failure. The returned
            // object then carries its objectId, as later getObjectId calls need.
            object.save();
        } catch (AVException e) {
            throw new AssertionError(e);
        }
        return object;
    }
}
