/*
 * Shows a UNotification passed as the serializable extra "message" while waking the screen. The
 * view button opens the drawer activity with the notification's type, and the close button only
 * finishes.
 */
package com.uber.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.uber.driver.R;
import com.uber.driver.activity.slidemenu.LeftDrawerActvity;
import com.uber.driver.model.UNotification;

/**
 * Shows a push message over the lock screen.
 */
public class MessageNotificationActivity extends BaseActivity {

	@ViewInject(R.id.message_textview)
	TextView messageTextView;

	UNotification notification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flags are set before setContentView, so the window shows over the keyguard and turns
		// the screen on when it appears.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_message_notification);

		ViewUtils.inject(this);
		notification = (UNotification) getIntent().getSerializableExtra("message");
		messageTextView.setText(notification.getAlert());
	}

	@OnClick(R.id.view_button)
	public void viewButtonClick(View view) {
		Intent intent = new Intent(this, LeftDrawerActvity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running drawer activity and clears those above it, so
		// that instance gets the intent in onNewIntent instead of a new one being made.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The type goes under "type" for the drawer activity to read.
		intent.putExtra("type", notification.getType());
		startActivity(intent);
		finish();
	}

	@OnClick(R.id.close_button)
	public void closeButtonClick(View view) {
		finish();
	}
}
