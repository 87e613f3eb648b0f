/*
 * Robolectric tests of the main screen reached through login. They cover the side menu, built from
 * fixed entries plus backend HomeMenu rows, and where each entry leads: a fragment, the browser or
 * logout. They also cover back handling, password change, the user center buttons and the update
 * offer. Helpers read menu labels from the list adapter, click entries by their text and return a
 * fragment only while it is visible. The tests expect the backend to already hold user u1 and
 * VersionInfo row v1.
 */
package com.uber.driver.activity.slidemenu;

import static com.uber.driver.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.uber.driver.R;
import com.uber.driver.activity.LoginActivity;
import com.uber.driver.activity.QuestionAddActivity;
import com.uber.driver.activity.WebViewActivity;
import com.uber.driver.fragment.QueryDataFragment;
import com.uber.driver.fragment.ResetPasswordFragment;
import com.uber.driver.fragment.UserCenterFragment;
import com.uber.driver.fragment.WebFunctionFragment;
import com.uber.driver.util.Constants;
import com.uber.driver.util.LoginCacheUtil;

import net.simonvt.menudrawer.MenuDrawer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The suffix the tests expect on every in-app web menu url for PHONE and user u1.
     */
    static final String PARAMS = "?username=" + PHONE + "&version=1&state=1&objectId=u1";

    @Test
    public void mainScreenShowsUserCenterMenuAndSavesInstallation() {
        LeftDrawerActvity main = login();
        // The user center is the first fragment shown after login.
        assertTrue(fragment(main, "UserCenterFragment") instanceof UserCenterFragment);
        assertEquals(Arrays.asList("Menu", "个人中心", "司机公告", "司机论坛", "数据查询", "修改密码", "退出"), menu(main));
        assertEquals("测试版v1.0", ((TextView) main.versionTextView).getText().toString());

        // Login saves the device installation with the listed channel and phone type, and links
        // its id in the user's installation field.
        AVInstallation installation = AVInstallation.getCurrentInstallation();
        assertEquals(Arrays.asList("5538eaa1e4b019188effdc65"), installation.get("channels"));
        assertEquals("android", installation.get("phoneType"));
        assertEquals(Arrays.asList(installation.getObjectId()), find("_User", null, "u1").get("installation"));
        // No dialog under tag UpdateUtil, because UpdateUtil offers an update only for a higher
        // versionCode.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("UpdateUtil"));
    }

    @Test
    public void menuEntriesRouteToTheirPages() {
        // Added before login so the menu built at startup includes it. As the asserts below show,
        // rows marked in load inside WebFunctionFragment.
        save(new AVObject("HomeMenu"), "homeName", "司机培训", "inorOut", "in", "homeUrl", Constants.DEFAULT_URL + "train.html");
        LeftDrawerActvity main = login();

        clickMenu(main, "司机公告");
        WebFunctionFragment web = (WebFunctionFragment) fragment(main, "WebFunctionFragment");
        assertEquals(Constants.DEFAULT_URL + "notice.html" + PARAMS, loaded(web));
        clickMenu(main, "司机培训");
        // The same fragment instance is reused and simply loads the new url.
        assertSame(web, fragment(main, "WebFunctionFragment"));
        assertEquals(Constants.DEFAULT_URL + "train.html" + PARAMS, loaded(web));

        clickMenu(main, "司机论坛");
        // An outside entry leaves the app with an ACTION_VIEW intent for its url.
        Intent out = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://forum.app-backend.example/", out.getDataString());

        clickMenu(main, "修改密码");
        assertTrue(fragment(main, "ResetPasswordFragment") instanceof ResetPasswordFragment);
        clickMenu(main, "数据查询");
        assertEquals(Constants.DEFAULT_URL + "querydata.html" + PARAMS,
                loaded((QueryDataFragment) fragment(main, "QueryDataFragment")));
        clickMenu(main, "个人中心");
        assertTrue(fragment(main, "UserCenterFragment") instanceof UserCenterFragment);

        // Logout clears both the backend's current user and the cached one, finishes the screen
        // and starts login.
        clickMenu(main, "退出");
        assertTrue(main.isFinishing());
        assertNull(AVUser.getCurrentUser());
        assertNull(new LoginCacheUtil(main).getCurrentUser());
        started(LoginActivity.class);
    }

    @Test
    public void backClosesDrawerThenAsksForSecondBack() {
        LeftDrawerActvity main = login();
        // The first back closes the open drawer, and idling two seconds lets it settle closed.
        // Only then does a back key show the exit toast, and the screen stays open.
        main.mMenuDrawer.openMenu(false);
        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(MenuDrawer.STATE_CLOSED, main.mMenuDrawer.getDrawerState());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void failedMenuQueryKeepsFixedEntries() {
        click(typeLogin(PHONE, "123456"), R.id.login_button);
        // Going offline after the login click but before the main screen opens makes its menu
        // query fail, so only the fixed entries remain.
        AVOSCloud.setOffline(true);
        LeftDrawerActvity main = follow(LeftDrawerActvity.class);
        assertEquals(Arrays.asList("Menu", "个人中心", "修改密码", "退出"), menu(main));
    }

    @Test
    public void passwordChangeChecksOldAndRepeatedPassword() throws Exception {
        LeftDrawerActvity main = login();
        clickMenu(main, "修改密码");
        // A mismatched repeat is refused first. Once the repeat matches, the wrong old password
        // gets the backend's mismatch message.
        type(main, R.id.old_password_edittext, "000000");
        type(main, R.id.new_password_edittext, "abcdef");
        type(main, R.id.repeat_password_edittext, "abcxyz");
        click(main, R.id.submit_button);
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        type(main, R.id.repeat_password_edittext, "abcdef");
        click(main, R.id.submit_button);
        assertEquals("The username and password mismatch.", ShadowToast.getTextOfLatestToast());

        type(main, R.id.old_password_edittext, "123456");
        click(main, R.id.submit_button);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        LoginCacheUtil cache = new LoginCacheUtil(main);
        // The cache stores the password encrypted, and decrypting it gives the new one.
        assertEquals("abcdef", cache.decryptPassword(cache.getCurrentUser().getPassword()));
        main.finish();
        // Logging in again with the new password shows the backend accepted the change.
        click(typeLogin(PHONE, "abcdef"), R.id.login_button);
        started(LeftDrawerActvity.class);
    }

    @Test
    public void userCenterOpensQuestionPagesAndDataQuery() {
        LeftDrawerActvity main = login();
        click(main, R.id.add_question_button);
        started(QuestionAddActivity.class);
        click(main, R.id.my_question_button);
        assertEquals(Constants.DEFAULT_URL + "showquestion.html?username=" + PHONE + "&state=1",
                started(WebViewActivity.class).getStringExtra(WebViewActivity.INTENT_URL));
        click(main, R.id.my_message_button);
        assertEquals(Constants.DEFAULT_URL + "showmsg.html?username=" + PHONE + "&state=1",
                started(WebViewActivity.class).getStringExtra(WebViewActivity.INTENT_URL));
        click(main, R.id.query_data_button);
        assertTrue(fragment(main, "QueryDataFragment") instanceof QueryDataFragment);
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() {
        // Raises row v1 to versionCode 2, which this test expects to exceed the installed code, so
        // login offers the update.
        save(find("VersionInfo", null, "v1"), "versionCode", 2);
        LeftDrawerActvity main = login();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The enqueued request carries the url field of the VersionInfo row.
        assertEquals("http://app-backend.example/download/driver.apk",
                shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());

        // The first request enqueued in Robolectric's DownloadManager has id 0, as getRequest(0)
        // above also assumes, so this matches the downloadId UpdateUtil kept.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle();
        // The receiver answers with an installer intent for the downloaded driver.apk.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString().endsWith("driver.apk"));
    }

    /**
     * Builds each entry's view from the adapter and reads its label, with the Menu header
     * included.
     */
    static List<String> menu(LeftDrawerActvity main) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = main.mList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, main.mList)).getText().toString());
        }
        return names;
    }

    static void clickMenu(LeftDrawerActvity main, String name) {
        int position = menu(main).indexOf(name);
        // indexOf gives -1 for an unknown name, and then getView fails, so the name must be on the
        // menu.
        main.mList.performItemClick(main.mList.getAdapter().getView(position, null, main.mList), position, position);
        idle();
    }

    static Fragment fragment(LeftDrawerActvity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        // Gives null for a fragment that exists but is hidden, so checks see only the page on
        // screen.
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    static String loaded(WebFunctionFragment fragment) {
        // Takes the fragment's first child to be its WebView.
        return shadowOf((WebView) ((android.view.ViewGroup) fragment.getView()).getChildAt(0)).getLastLoadedUrl();
    }
}
