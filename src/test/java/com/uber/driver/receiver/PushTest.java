/*
 * Drives a push message end to end under Robolectric. After login, with the keyguard in restricted
 * input mode, a broadcast carrying a JSON payload must post notification 10086 and bring up
 * MessageNotificationActivity with the alert text. The notification's saved content intent is then
 * replayed into a fresh LeftDrawerActvity, which must open the question page once. The lock-screen
 * button must reopen the drawer activity with the payload type.
 */
package com.uber.driver.receiver;

import static com.uber.driver.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.uber.driver.R;
import com.uber.driver.activity.MessageNotificationActivity;
import com.uber.driver.activity.WebViewActivity;
import com.uber.driver.activity.slidemenu.LeftDrawerActvity;
import com.uber.driver.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushPostsNotificationThatOpensThePageOnceAndShowsOnLockScreen() {
        LeftDrawerActvity main = login();
        // Set before the broadcast so the keyguard already reports restricted input mode while the
        // message is handled; the lock-screen activity checks below expect it.
        shadowOf((KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        main.sendBroadcast(new Intent("com.uber.ACTION_MSG")
                .putExtra("com.avos.avoscloud.Data", "{\"alert\": \"您的问题有新回复\", \"type\": \"reply\"}"));
        idle();

        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10086);
        assertEquals(main.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("您的问题有新回复", shadowOf(notification).getContentText());
        MessageNotificationActivity locked = follow(MessageNotificationActivity.class);
        assertEquals("您的问题有新回复", text(locked, R.id.message_textview));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<LeftDrawerActvity> opened = Robolectric.buildActivity(LeftDrawerActvity.class, tap).setup();
        // Expected page: Constants.DEFAULT_URL plus showquestion.html, with the logged-in PHONE as
        // username and state=1.
        String page = Constants.DEFAULT_URL + "showquestion.html?username=" + PHONE + "&state=1";
        assertEquals(page, started(WebViewActivity.class).getStringExtra(WebViewActivity.INTENT_URL));
        // A pause and resume must not start anything again: the null check expects the push intent
        // to be acted on only once, not on every resume.
        opened.pause().resume();
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());

        // The payload's type, "reply", must travel with the relaunch of the drawer activity.
        click(locked, R.id.view_button);
        assertEquals("reply", started(LeftDrawerActvity.class).getStringExtra("type"));
    }
}
