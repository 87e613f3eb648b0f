/*
 * Base activity that gives its subclasses small UI helpers: short toasts, hiding the soft keyboard
 * for a view, measuring a view's natural height and jumping back to the login screen.
 */
package com.uber.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class BaseActivity extends FragmentActivity {

	public void showMessage(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The null check lets callers pass getCurrentFocus() directly, which is null when nothing has
	 * focus.
	 */
	public void closeInputKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public int getViewHeight(View view) {
		// UNSPECIFIED for both sides lets the view take its full wanted size, so this gives the
		// height it would need with no parent limit, even before layout has run.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return view.getMeasuredHeight();
	}

	public void goLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// NEW_TASK allows starting from a context that is not an activity, and CLEAR_TOP drops any
		// activities above an existing login screen in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}
