/*
 * Checks the app's util classes under Robolectric, each test standing alone. The request tests
 * call CommonRequestCallBack's lifecycle methods directly. The shared display callback writes
 * every response into the shown list, so a test can assert exactly what reached the screen and
 * whether it came from cache. The other tests cover the page-rotating task on a three-page
 * ViewPager, the intent builders, finishing all registered activities, phone and email checks, the
 * AES round trip and the login cache.
 */
package com.uber.driver.util;

import static com.uber.driver.Steps.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.uber.driver.R;
import com.uber.driver.activity.LoginActivity;
import com.uber.driver.task.AdvertisingPageChangeTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * Every callback in the request tests gets this same URL, so a response stored by one callback
     * is what a later failing callback with that URL falls back to.
     */
    static final String URL = Constants.DEFAULT_URL + "notice.html";
    /**
     * An instance field, and JUnit builds a new test instance per test method, so each test starts
     * with an empty list.
     */
    final List<String> shown = new ArrayList<String>();
    final CommonRequestCallBack.DisplayDataInterface display = new CommonRequestCallBack.DisplayDataInterface() {
        @Override
        public void displayData(String response, boolean fromCache, String url) {
            // Records, for example, "公告 " + URL for a live response and "公告 (cache) " + URL for
            // one served from cache, so the assertions can tell the two apart.
            shown.add(response + (fromCache ? " (cache) " : " ") + url);
        }
    };

    @Test
    public void requestCallbackShowsProgressStoresResponseAndFallsBackToCache() {
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        CommonRequestCallBack callBack = new CommonRequestCallBack(display, activity, activity.getFragmentManager(), true, URL);
        callBack.onStart();
        // Fragment commits are applied later on the main thread; executing the pending
        // transactions here makes the progress dialog attached before it is looked up by its tag.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentByTag("等待动画框").isAdded());
        callBack.onSuccess(new ResponseInfo<String>("公告"));
        activity.getFragmentManager().executePendingTransactions();
        // onSuccess must dismiss the dialog; once the pending removal has run, the tag no longer
        // resolves.
        assertNull(activity.getFragmentManager().findFragmentByTag("等待动画框"));

        // A second callback for the same URL fails. Because the first response was stored, it is
        // expected to display the cached copy instead of toasting, which gives the second list
        // entry.
        new CommonRequestCallBack(display, activity, activity.getFragmentManager(), true, URL)
                .onFailure(new HttpException("timeout"), "连接超时");
        assertEquals(Arrays.asList("公告 " + URL, "公告 (cache) " + URL), shown);
    }

    @Test
    public void requestCallbackToastsWhenNothingIsCachedOrRequestIsCancelled() {
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        // With nothing cached for URL in this test, the failure is expected to toast the message
        // passed to onFailure.
        new CommonRequestCallBack(display, activity, activity.getFragmentManager(), true, URL)
                .onFailure(new HttpException("timeout"), "连接超时");
        assertEquals("连接超时", ShadowToast.getTextOfLatestToast());
        // The same failure with the fourth constructor argument set to false must toast the
        // generic http_error_hint string instead of the passed message.
        new CommonRequestCallBack(display, activity, activity.getFragmentManager(), false, URL)
                .onFailure(new HttpException("timeout"), "连接超时");
        assertEquals(activity.getString(R.string.http_error_hint), ShadowToast.getTextOfLatestToast());
        CommonRequestCallBack cancelled = new CommonRequestCallBack(display, activity, activity.getFragmentManager(), true, URL);
        // The cancel tip is switched on before onCancelled, so the cancellation is expected to
        // toast request_cancel.
        cancelled.setCancelTips(true);
        cancelled.onCancelled();
        assertEquals(activity.getString(R.string.request_cancel), ShadowToast.getTextOfLatestToast());
        // Neither failure nor cancellation may reach displayData.
        assertTrue(shown.isEmpty());
    }

    @Test
    public void pageChangeTaskTurnsPagesAndWrapsUntilStopped() throws Exception {
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        // A minimal adapter with three plain pages, enough for the task to cycle through positions
        // 0, 1 and 2.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The 3 matches the adapter's page count. The test expects the task to step the pager 0,
        // 1, 2 and then wrap back to 0.
        AdvertisingPageChangeTask task = new AdvertisingPageChangeTask(pager, 3, 20);
        task.execute();
        List<Integer> pages = new ArrayList<Integer>();
        // The loop polls up to 500 times, sleeping 5 ms and running main-looper work each time. It
        // appends the current item only when it differs from the last one recorded, so repeated
        // readings of one page count once. It ends after four distinct entries or after at least
        // 2.5 s of sleeping, whichever comes first.
        for (int i = 0; i < 500 && pages.size() < 4; i++) {
            Thread.sleep(5);
            idle();
            if (pages.isEmpty() || pages.get(pages.size() - 1) != pager.getCurrentItem()) {
                pages.add(pager.getCurrentItem());
            }
        }
        // The task is switched off before the assertion, so it turns no further pages once the
        // sequence has been captured.
        task.setRunning(false);
        assertEquals(Arrays.asList(0, 1, 2, 0), pages);
    }

    @Test
    public void intentsAreBuiltAndAddedActivitiesFinish() {
        // Each builder is judged by the action and data it produces: tel: with ACTION_DIAL for
        // calls, and geo: with the query passed through unchanged, space included, for maps.
        assertEquals("tel:10086", IntentUtility.invokeCallDialog("10086").getDataString());
        assertEquals(Intent.ACTION_DIAL, IntentUtility.invokeCallDialog("10086").getAction());
        assertEquals(Intent.ACTION_VIEW, IntentUtility.invokeWeb(URL).getAction());
        assertEquals("geo:35.2 -95.5", IntentUtility.invokeGoogleMap("35.2 -95.5").getData().toString());
        Intent sms = IntentUtility.invokeSendSMS("10086", "你好");
        // The SMS intent carries the number as an smsto: URI and the text in the sms_body extra.
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("你好", sms.getStringExtra("sms_body"));
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, IntentUtility.invokeAddPackage("a.b").getAction());

        Activity first = Robolectric.setupActivity(LoginActivity.class);
        Activity second = Robolectric.setupActivity(LoginActivity.class);
        // Both activities are registered before finishAllActivity, which must call finish on each
        // one; isFinishing then reports true for both.
        ActivityUtility.addActivity(first);
        ActivityUtility.addActivity(second);
        ActivityUtility.finishAllActivity();
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void phoneAndEmailChecks() {
        // An 11-digit number starting with 1 passes. The rejected cases show a leading 2, only ten
        // digits, and a letter in the last place.
        assertTrue(TextUtility.isMobilePhone("13800000001"));
        assertFalse(TextUtility.isMobilePhone("23800000001"));
        assertFalse(TextUtility.isMobilePhone("1380000000"));
        assertFalse(TextUtility.isMobilePhone("1380000000a"));
        // A dotted domain after the @ passes. A domain without a dot, or no @ at all, fails.
        assertTrue(TextUtility.isEmail("driver.one@example.com"));
        assertFalse(TextUtility.isEmail("driver@example"));
        assertFalse(TextUtility.isEmail("driver"));
    }

    @Test
    public void passwordsRoundTripThroughAes() throws Exception {
        // The same first argument is passed to encrypt and decrypt. The cipher text must differ
        // from the input, and decrypt must restore it exactly, Chinese characters included.
        String encrypted = AESUtil.encrypt("123", "密码123456");
        assertNotEquals("密码123456", encrypted);
        assertEquals("密码123456", AESUtil.decrypt("123", encrypted));
    }

    @Test
    public void loginCacheKeepsOneCurrentUser() throws Exception {
        LoginCacheUtil cache = new LoginCacheUtil(RuntimeEnvironment.getApplication());
        cache.savePhoneAndPassword("13800000001", "123456", true);
        // A second save with the flag true makes the second phone the current user; the first
        // phone stays stored but must report not logged in.
        cache.savePhoneAndPassword("13900000002", "654321", true);
        assertEquals("13900000002", cache.getCurrentUser().getPhone());
        // The stored password is encrypted: decryptPassword must restore it.
        assertEquals("654321", cache.decryptPassword(cache.getCurrentUser().getPassword()));
        try {
            // Decrypting with "123" must not yield the plain password. It may also throw, which
            // the empty catch accepts.
            assertNotEquals("654321", AESUtil.decrypt("123", cache.getCurrentUser().getPassword()));
        } catch (Exception wrongKey) {
        }
        assertFalse(cache.getLoginInfo("13800000001").isLogin());
        // Clearing the login status must leave no current user at all.
        cache.clearCurrentLoginStatus();
        assertNull(cache.getCurrentUser());
    }
}
