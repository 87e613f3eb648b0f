/*
 * Turns a push broadcast carrying a JSON payload into a system notification and, if the screen is
 * locked, also opens a message activity over the lock screen. onReceive filters by action, parses
 * the data extra into a JSONObject, builds a UNotification from the same text, posts the
 * notification and only then calls showLockScreenView. Any failure along the way, such as missing
 * extras, bad JSON or a payload without "alert", is caught and printed, and nothing is shown for
 * that broadcast.
 */
package com.uber.driver.receiver;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.avos.avoscloud.AVOSCloud;
import com.uber.driver.R;
import com.uber.driver.activity.MessageNotificationActivity;
import com.uber.driver.activity.slidemenu.LeftDrawerActvity;
import com.uber.driver.model.UNotification;
import com.uber.driver.util.Constants;

import org.json.JSONObject;

public class CustomReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// getAction() is dereferenced directly, so a broadcast with no action throws here and
			// ends in the catch below.
			if (intent.getAction().equals(
					"com.uber.ACTION_MSG")) {
				JSONObject json = new JSONObject(intent.getExtras().getString(
						"com.avos.avoscloud.Data"));
				Constants.log("CustomReceiver", json.toString());
				// getString throws JSONException when "alert" is missing, which stops handling
				// before any notification is built.
				String message = json.getString("alert");
				Intent resultIntent = new Intent(context.getApplicationContext(),
						LeftDrawerActvity.class);
				// CLEAR_TOP together with SINGLE_TOP brings an existing LeftDrawerActvity to the
				// front and hands it this intent instead of stacking a second copy.
				resultIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
				UNotification notification = UNotification.getInstanceFromJSON(json
						.toString());
				resultIntent.putExtra("type", notification.getType());
				// The request code is Math.random()*100 truncated, so it lies in 0..99; for
				// example 0.537 gives 53. Two messages that draw the same code share one
				// PendingIntent, and FLAG_UPDATE_CURRENT makes the newer "type" extra replace the
				// older one.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context.getApplicationContext(),
						(int) (Math.random() * 100), resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						AVOSCloud.applicationContext)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(
								AVOSCloud.applicationContext.getResources()
										.getString(R.string.app_name))
						.setContentText(message)
						.setTicker(message);
				mBuilder.setWhen(System.currentTimeMillis());
				mBuilder.setSound(RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

				mBuilder.setContentIntent(pendingIntent);
				mBuilder.setAutoCancel(true);
				// Because the id is fixed, each new message replaces the previous notification
				// instead of adding another one.
				int mNotificationId = 10086;
				// Gets an instance of the NotificationManager service
				NotificationManager mNotifyMgr = (NotificationManager) AVOSCloud.applicationContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Builds the notification and issues it.
				mNotifyMgr.notify(mNotificationId, mBuilder.build());
				// Called after notify, so the notification is posted whether or not the
				// lock-screen activity is also started.
				showLockScreenView(context, notification);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts MessageNotificationActivity only while the keyguard is up and the notification has
	 * non-empty alert text; otherwise it does nothing.
	 */
	private void showLockScreenView(Context context, UNotification notification) {
		if (notification != null
				&& !TextUtils.isEmpty(notification.getAlert())) {
			KeyguardManager km = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			boolean keyguard = km.inKeyguardRestrictedInputMode();//锁屏为true,开屏为false
			if (keyguard) {
				Intent intent = new Intent(context,
						MessageNotificationActivity.class);
				intent.putExtra("message", notification);
				// NEW_TASK is needed because the receiver's context is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}
}
