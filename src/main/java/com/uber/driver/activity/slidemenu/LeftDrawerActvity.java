/*
 * Runs the main screen inside the drawer menu, showing a user center fragment first and then
 * swapping fragments or opening pages by the InorOut code of the tapped entry. On creation it
 * subscribes the device to push channels named by a cloud function and links the installation to
 * the current user. Each resume opens a web page chosen by a pushed intent's type, clears that
 * type and starts an update check. Back closes an open drawer; otherwise two presses within two
 * seconds end the app.
 */
package com.uber.driver.activity.slidemenu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.uber.driver.R;
import com.uber.driver.activity.LoginActivity;
import com.uber.driver.activity.WebViewActivity;
import com.uber.driver.config.UrlAddress;
import com.uber.driver.fragment.QueryDataFragment;
import com.uber.driver.fragment.ResetPasswordFragment;
import com.uber.driver.fragment.UserCenterFragment;
import com.uber.driver.fragment.WebFunctionFragment;
import com.uber.driver.model.HomeSet;
import com.uber.driver.util.Constants;
import com.uber.driver.util.LoginCacheUtil;
import com.uber.driver.util.UpdateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class LeftDrawerActvity extends BaseListSample {
	/**
	 * Tag for the log lines written through Constants.log.
	 */
	public static final String TAG = "LeftDrawerActvity";
	private static final String STATE_CONTENT_TEXT = "net.simonvt.menudrawer.samples.LeftDrawerSample.contentText";
	
	private String mContentText;
	/**
	 * A single web fragment instance is kept and reused for every "in" menu entry.
	 */
	Fragment webFunctionFragment;

	/**
	 * Captured once in onCreate; the push callback reads its objectId, so a logged-in user is
	 * required.
	 */
	AVUser mUser;
	WebView mWebView;
	/**
	 * True while webFunctionFragment is the shown content; in that state an "in" entry only loads
	 * a new URL into it.
	 */
	boolean isHomeFragment = false;
	/**
	 * Query string substituted into or appended to "in" entry URLs, built once by
	 * setRequestParams.
	 */
	String requestParam;

	UpdateUtil updateUtil;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mUser = AVUser.getCurrentUser();
		webFunctionFragment = new WebFunctionFragment();
		Fragment indexFragment = new UserCenterFragment();
		// The user center is shown first, under the same tag the user_center entry later looks up.
		addFragment(indexFragment, "UserCenterFragment");

		// Needs a logged-in user, since it reads the current user's phone number and objectId.
		setRequestParams();
		updateUtil = new UpdateUtil(this, getSupportFragmentManager());

		if (inState != null) {
            mContentText = inState.getString(STATE_CONTENT_TEXT);
        }

		PushService.setDefaultPushCallback(this, LeftDrawerActvity.class);
		// Push setup is a chain of background calls: save the installation, ask
		// getNewDriverInGroup for channel names, store them with the phone type, save again, then
		// add the installation to the user's installation relation and save the user. Failures in
		// the first two steps stop the chain silently; later ones are only logged.
		AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
			@Override public void done(AVException e) {
				if (e == null) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("objectId", mUser.getObjectId());
					params.put("salt", Constants.SALT);
					AVCloud.callFunctionInBackground("getNewDriverInGroup", params, new FunctionCallback<List<String>>() {
						@Override public void done(List<String> results, AVException e) {
							if (e == null) {

								final AVInstallation installation = AVInstallation.getCurrentInstallation();
								// A null result is stored as an empty channel list.
								installation.put("channels", results == null ? new ArrayList<String>() : results);
								installation.put("phoneType","android");
								// The second save and the link to the user happen only once the
								// installation has a server objectId.
								if (!TextUtils.isEmpty(installation.getObjectId())) {
									installation.saveInBackground(new SaveCallback() {
										@Override public void done(AVException e) {
											if (e != null) {
												Constants.log(TAG, "code:" + e.getCode() + ", msg:" + e.getMessage());
											} else {
												AVUser currentUser = AVUser.getCurrentUser();
												AVRelation<AVInstallation> relation = currentUser.getRelation("installation");
												relation.add(installation);
												currentUser.saveInBackground(new SaveCallback() {
													@Override public void done(AVException e) {
														if (e != null) {
															Constants.log(TAG, "code:" + e.getCode() + ", msg:" + e.getMessage());
														}
													}
												});
											}
										}
									});
								}
							}
						}
					});
				}
			}
		});

		// mMenuDrawer was attached in super.onCreate, so the content layout can be set on it here.
		mMenuDrawer.setContentView(R.layout.activity_contentsample);
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		mMenuDrawer.setDrawerIndicatorEnabled(false);

		// Title and up arrow are set only on Honeycomb and later; the up arrow toggles the drawer
		// in onOptionsItemSelected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setTitle(R.string.main_menu);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {
			@Override
			public boolean isViewDraggable(View v, int dx, int x, int y) {
				// Returning true for a SeekBar lets it keep drags that the drawer would otherwise
				// take.
				return v instanceof SeekBar;
			}
		});

	}

	/**
	 * Opens a web page for a push intent: type "reply" maps to showquestion.html and "msg" to
	 * showmsg.html, each with the user's phone number and state=1; any other type opens nothing.
	 */
	private void processData(Intent intent) {
		if (intent == null) {
			return;
		} else {
			String type = intent.getStringExtra("type");
			if (!TextUtils.isEmpty(type)) {
				String mUrl = "";
				if (type.equals("reply")) {
					mUrl = Constants.DEFAULT_URL + "showquestion.html" + "?username=" + AVUser.getCurrentUser().getMobilePhoneNumber() + "&state=1";
				} else if (type.equals("msg")) {
					mUrl = Constants.DEFAULT_URL + "showmsg.html" + "?username=" + AVUser.getCurrentUser().getMobilePhoneNumber() + "&state=1";
				}

				if (!TextUtils.isEmpty(mUrl)) {
					Intent activityIntent = new Intent(this, WebViewActivity.class);
					activityIntent.putExtra(WebViewActivity.INTENT_URL, mUrl);
					Constants.log(TAG, "start WebViewActivity:"+ mUrl);
					startActivity(activityIntent);
				}
			}
			//解决消息弹出重复跳转
			intent.putExtra("type","");
			// Keeping the cleared intent means the next onResume finds an empty type and opens
			// nothing.
			setIntent(intent);
		}

	}

	/**
	 * Replaces whatever is in content_framelayout; the tag is what findFragmentByTag uses to reuse
	 * fragments in onMenuItemClicked. The parameter shadows the class constant TAG.
	 */
	private void addFragment(Fragment fragment, String TAG) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_framelayout, fragment, TAG);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();
	}

	/**
	 * Runs the click handling for every entry whose code is query_data, so several matches each
	 * trigger it in list order.
	 */
	public void clickQueryDataMenu() {
		for (int i = 0; i < homeSets.size(); i++) {
			if (!TextUtils.isEmpty(homeSets.get(i).getInorOut()) && homeSets.get(i).getInorOut().equals("query_data")) {
				onMenuItemClicked(i, homeSets.get(i));
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onMenuItemClicked(int position, HomeSet item) {
		// The drawer closes for every entry, even one with an empty or unknown code.
		mMenuDrawer.closeMenu();

		if (!TextUtils.isEmpty(item.getInorOut())) {
			// "out" hands the entry URL to whatever app handles ACTION_VIEW; if starting it
			// throws, the exception is caught and a toast names the entry.
			if (item.getInorOut().equals("out")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getHomeUrl()));
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "打开" + item.getHomeName() + "出错", Toast.LENGTH_SHORT).show();
				}
            } else if (item.getInorOut().equals("in")) {
				if (!TextUtils.isEmpty(item.getHomeUrl())) {
					String mUrl;
					// requestParam replaces the placeholder where present, otherwise it is
					// appended: page.html becomes
					// page.html?username=N&version=1&state=1&objectId=X.
					if(item.getHomeUrl().contains(UrlAddress.PARAMS_REG)){
						mUrl = item.getHomeUrl().replace(UrlAddress.PARAMS_REG, requestParam);
					}else{
						mUrl = item.getHomeUrl() + requestParam;
					}
					// The first "in" tap after another fragment passes the URL as arguments and
					// shows the web fragment; while it stays shown, later taps only load the new
					// URL.
					if (!isHomeFragment) {
						Bundle bundle = new Bundle();
						bundle.putString("url", mUrl);
						webFunctionFragment.setArguments(bundle);
						addFragment(webFunctionFragment, "WebFunctionFragment");
						isHomeFragment = true;
					} else {
						((WebFunctionFragment) webFunctionFragment).loadUrl(mUrl);
					}
				}
			} else if (item.getInorOut().equals("reset_password")) {
				// Reuses the fragment still registered under its tag, else creates one; clearing
				// isHomeFragment makes the next "in" entry show the web fragment again.
				Fragment fragment = getSupportFragmentManager().findFragmentByTag("ResetPasswordFragment");
				if (fragment == null) {
					fragment = new ResetPasswordFragment();
				}
				addFragment(fragment, "ResetPasswordFragment");
				isHomeFragment = false;
			} else if (item.getInorOut().equals("query_data")) {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag("QueryDataFragment");
				if (fragment == null) {
					fragment = new QueryDataFragment();
				}
				addFragment(fragment, "QueryDataFragment");
				isHomeFragment = false;
			} else if (item.getInorOut().equals("quit")) {
				// Logs out, clears the cached login, opens the login screen and finishes this
				// activity.
				AVUser.logOut();
				LoginCacheUtil util = new LoginCacheUtil(this);
				util.clearCurrentLoginStatus();
				Intent activityIntent = new Intent(this, LoginActivity.class);
				startActivity(activityIntent);
				finish();
			} else if (item.getInorOut().equals("user_center")) {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag("UserCenterFragment");
				if (fragment == null) {
					fragment = new UserCenterFragment();
				}
				addFragment(fragment, "UserCenterFragment");
				isHomeFragment = false;
			}
		}
	}

	@Override
	protected int getDragMode() {
		// Drags move the whole window; the menu sits at the start edge, as getDrawerPosition
		// returns.
		return MenuDrawer.MENU_DRAG_WINDOW;
	}

	@Override
	protected Position getDrawerPosition() {
		return Position.START;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_CONTENT_TEXT, mContentText);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate toggles the drawer.
		case android.R.id.home:
			mMenuDrawer.toggleMenu();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		final int drawerState = mMenuDrawer.getDrawerState();
		// Back while the drawer is open or opening only closes it.
		if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
			mMenuDrawer.closeMenu();
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Constants.log(TAG, "onNewIntent");
		// Replaces the stored intent so processData in the following onResume reads the new
		// extras.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		Constants.log(TAG, "onResume");
		// Push intents are checked on every resume; processData clears the type afterwards so each
		// is handled once.
		processData(getIntent());

		// The download registration made here is undone in onDestroy.
		updateUtil.registerDownload();
		// Fetches the first VersionInfo row of type android and leaves the update decision to
		// updateUtil.callBack.
		AVQuery<AVObject> query = new AVQuery<AVObject>("VersionInfo");
		query.whereEqualTo("type", "android");
		query.getFirstInBackground(updateUtil.callBack);
	}

	private void setRequestParams(){
		// Example: a user with phone number N and objectId X gives
		// ?username=N&version=1&state=1&objectId=X.
		requestParam = "?username="+AVUser.getCurrentUser().getMobilePhoneNumber()+"&version=1&state=1&objectId="+AVUser.getCurrentUser().getObjectId();
	}

	/**
	 * Set by the first back press; cleared by the timer in exitBy2Click or when back closes the
	 * drawer.
	 */
	private boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// Returns false for every key, so each key is reported as not consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (mMenuDrawer.isMenuVisible()) {
				mMenuDrawer.closeMenu();
				isExit = false;
			} else {
				exitBy2Click();
			}
		}
		return false ;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		updateUtil.unRegisterDownload();
	}

	/**
	 * The first press shows a toast and arms isExit for 2000 ms; a second press in that window
	 * finishes and exits. Example: presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s
	 * show the toast twice.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再次点击退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
			// System.exit(0) ends the whole process, not only this activity.
			System.exit(0);
		}
	}
}
