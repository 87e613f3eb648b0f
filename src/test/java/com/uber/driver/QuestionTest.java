/*
 * Robolectric tests for asking a question, replying to one and viewing the web pages. They drive
 * QuestionAddActivity and WebViewActivity through the Steps helpers and then read the saved rows
 * back with find. setUp runs AsyncTask work inline and installs Gallery as the media provider, so
 * camera output and gallery picks resolve to real JPEG files in the temporary folder. The tests
 * expect the backend to already hold the PHONE user with id u1 and the problem type rows that the
 * dialogs list.
 */
package com.uber.driver;

import static com.uber.driver.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.uber.driver.activity.QuestionAddActivity;
import com.uber.driver.activity.WebViewActivity;
import com.uber.driver.model.UProblem;
import com.uber.driver.util.Constants;
import com.uber.driver.util.LoginCacheUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {
    /**
     * One hour in milliseconds, used to backdate a problem's operaterTime.
     */
    static final long HOUR = 3600 * 1000L;

    /**
     * A fresh directory for each test, holding the JPEGs that pick feeds to the gallery.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // AsyncTask background work runs on the calling thread, and what it posts to the main
        // looper is applied by idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    @Test
    public void newQuestionWithTypeAccountAndPhotoIsSaved() throws Exception {
        // Entering through the user center's add button also checks that this button starts
        // QuestionAddActivity, whose intent started() then consumes to build the screen.
        click(login(), R.id.add_question_button);
        ActivityController<QuestionAddActivity> controller = Robolectric.buildActivity(QuestionAddActivity.class,
                started(QuestionAddActivity.class)).setup();
        // Item 0 of the add-photo dialog takes the camera route. The started intent carries the
        // output uri where the activity expects the picture.
        addPhoto(controller.get(), 0);
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 60x40 JPEG where the camera would have saved one.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        // Recreating before delivering the result makes a new instance receive it, so the pending
        // output location must survive the rebuild.
        QuestionAddActivity ask = controller.recreate().get();
        shadowOf(ask).receiveResult(camera, Activity.RESULT_OK, null);
        // One photo plus the trailing add cell gives 2 grid cells.
        assertEquals(2, photos(ask));
        // Lets the work posted while handling the result finish before the form is used.
        idle();
        click(ask, R.id.first_level_linearlayout);
        choose(0);
        click(ask, R.id.second_level_linearlayout);
        // First level 0, then second level 1. This choice decides the problemObjectId asserted
        // below.
        choose(1);
        assertEquals("修改信息", text(ask, R.id.second_textview));
        type(ask, R.id.account_edittext, "driver@example.com");
        type(ask, R.id.content_edittext, "车费不对");

        click(ask, R.id.submit_button);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isFinishing());
        AVObject problem = find("Problem", "content", "车费不对");
        // problemObjectId records the second-level type chosen through the two dialogs.
        assertEquals("t12", problem.get("problemObjectId"));
        assertEquals(PHONE, problem.get("username"));
        assertEquals(0, problem.getInt("status"));
        assertEquals("driver@example.com", problem.get("uberCard"));
        assertNotNull(problem.get("deviceToken"));
        // fileObjectIds holds file uris, and the first must point at an existing file.
        assertTrue(new File(Uri.parse(((List<?>) problem.get("fileObjectIds")).get(0).toString()).getPath()).isFile());
        // The account typed on submit is remembered for this phone in the login cache and filled
        // in again after the next login.
        assertEquals("driver@example.com", new LoginCacheUtil(ask).getLoginInfo(PHONE).getUberAccount());
        login();
        assertEquals("driver@example.com", text(open(QuestionAddActivity.class, new Intent()), R.id.account_edittext));
    }

    @Test
    public void typesFormTwoLevelsAndNewFirstLevelClearsSecond() {
        login();
        QuestionAddActivity ask = open(QuestionAddActivity.class, new Intent());
        click(ask, R.id.first_level_linearlayout);
        assertEquals(Arrays.asList("账户问题", "行程问题"), Arrays.asList(shadowOf(dialog()).getItems()));
        choose(1);
        click(ask, R.id.second_level_linearlayout);
        assertEquals(Arrays.asList("费用有误", "乘客投诉"), Arrays.asList(shadowOf(dialog()).getItems()));
        choose(0);
        // Choosing a first level again must blank the second-level choice made for the previous
        // one.
        click(ask, R.id.first_level_linearlayout);
        choose(0);
        assertEquals("账户问题", text(ask, R.id.first_textview));
        assertEquals("", text(ask, R.id.second_textview));
    }

    @Test
    public void submitChecksTypeAccountContentAndServerPermission() {
        login();
        QuestionAddActivity ask = open(QuestionAddActivity.class, new Intent());
        // Each click fixes the form just enough to reach the next check, so the toasts show that
        // type, account, content and then the server permission are checked in that order.
        click(ask, R.id.submit_button);
        assertEquals("请选择问题分类", ShadowToast.getTextOfLatestToast());
        click(ask, R.id.first_level_linearlayout);
        choose(0);
        click(ask, R.id.second_level_linearlayout);
        choose(0);
        // A bare name without a domain is refused as an account.
        type(ask, R.id.account_edittext, "driver");
        click(ask, R.id.submit_button);
        assertEquals("请输入正确的uber帐号", ShadowToast.getTextOfLatestToast());
        type(ask, R.id.account_edittext, "driver@example.com");
        click(ask, R.id.submit_button);
        assertEquals("请输入您的问题", ShadowToast.getTextOfLatestToast());

        type(ask, R.id.content_edittext, "车费不对");
        // Giving the current user a phone the backend does not allow makes the final check fail
        // after all local checks pass, and the screen stays open.
        AVUser.getCurrentUser().put("mobilePhoneNumber", "13700000003");
        click(ask, R.id.submit_button);
        assertEquals("该用户不能提交问题", ShadowToast.getTextOfLatestToast());
        assertFalse(ask.isFinishing());
    }

    @Test
    public void galleryPhotosAreLimitedToFourWithoutRepeatsAndRemovedByClick() throws Exception {
        login();
        QuestionAddActivity ask = open(QuestionAddActivity.class, new Intent());
        // Picking the same path twice is refused with a toast and still leaves one photo.
        pick(ask, "a.jpg");
        pick(ask, "a.jpg");
        assertEquals("这张照片已经选择了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, photos(ask));
        // b/a.jpg has the same file name as a.jpg but a different path, so it counts as new.
        // Repeats are judged by full path.
        folder.newFolder("b");
        pick(ask, "b/a.jpg");
        pick(ask, "c.jpg");
        pick(ask, "d.jpg");
        assertEquals(4, photos(ask));
        // With four photos the last cell is a photo, not the add button, so no more can be added.
        assertNull(((GridView) ask.findViewById(R.id.photoGridView)).getAdapter().getView(3, null, null).findViewById(R.id.addPhotoButton));

        GridView grid = (GridView) ask.findViewById(R.id.photoGridView);
        // Clicking the cell at position 0 removes that photo.
        grid.performItemClick(null, 0, 0);
        assertEquals(3, photos(ask));
    }

    @Test
    public void webPageLoadsFollowsLinksAndMarksMessagesRead() {
        login();
        // The same url the user center builds for the message button.
        String url = Constants.DEFAULT_URL + "showmsg.html?username=" + PHONE + "&state=1";
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra(WebViewActivity.INTENT_URL, url)).setup();
        WebView view = (WebView) controller.get().findViewById(R.id.activity_webview);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // Opening the page sets the application's refreshMyHome flag.
        assertTrue(((UberApplication) controller.get().getApplication()).refreshMyHome);

        // A link inside the page is handed to a new WebViewActivity with the link as INTENT_URL.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, Constants.DEFAULT_URL + "detail.html");
        assertEquals(Constants.DEFAULT_URL + "detail.html", started(WebViewActivity.class).getStringExtra(WebViewActivity.INTENT_URL));
        // Leaving the page (pause, then stop) writes readTime on user u1. idle lets that save
        // finish before it is read back.
        controller.pause().stop();
        idle();
        assertNotNull(find("_User", null, "u1").getDate("readTime"));

        // Without a url extra, the activity shows the network error toast.
        open(WebViewActivity.class, new Intent());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyLinkOpensReplyAndReopensRecentRootProblem() {
        // A root problem answered an hour ago with status 0. Compare the 13-hour-old root in the
        // next test.
        AVObject root = save(new AVObject("Problem"), "problemObjectId", "t11", "uberCard", "driver@example.com",
                "status", 0, "operaterTime", new Date(System.currentTimeMillis() - HOUR));
        login();
        WebViewActivity web = open(WebViewActivity.class,
                new Intent().putExtra(WebViewActivity.INTENT_URL, Constants.DEFAULT_URL + "showquestion.html"));
        WebView view = (WebView) web.findViewById(R.id.activity_webview);
        // A continuereply link names the root problem as replyId, and following it starts
        // QuestionAddActivity in reply mode.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                Constants.DEFAULT_URL + "continuereply.html?replyId=" + root.getObjectId() + "&state=1");
        idle();
        QuestionAddActivity reply = follow(QuestionAddActivity.class);
        // In reply mode reply_linearlayout is hidden and no type or account is entered, yet the
        // saved reply copies problemObjectId and uberCard from the root.
        assertEquals(View.GONE, reply.findViewById(R.id.reply_linearlayout).getVisibility());

        type(reply, R.id.content_edittext, "补充说明");
        click(reply, R.id.submit_button);
        assertTrue(reply.isFinishing());
        AVObject saved = find("Problem", "content", "补充说明");
        assertEquals(root.getObjectId(), saved.get("replyId"));
        assertEquals("t11", saved.get("problemObjectId"));
        assertEquals("driver@example.com", saved.get("uberCard"));
        // A reply to a root answered an hour ago sets the root's status to 1.
        assertEquals(1, find("Problem", null, root.getObjectId()).getInt("status"));
    }

    @Test
    public void replyToReplySetsRootStatusByItsAge() {
        // The root was answered 13 hours ago, and an answer points at it. The reply goes to the
        // answer, so the app must follow replyId up to the root.
        AVObject root = save(new AVObject("Problem"), "status", 1, "operaterTime", new Date(System.currentTimeMillis() - 13 * HOUR));
        AVObject answer = save(new AVObject("Problem"), "replyId", root.getObjectId());
        login();
        UProblem replied = new UProblem();
        replied.setObjectId(answer.getObjectId());
        QuestionAddActivity reply = open(QuestionAddActivity.class, new Intent().putExtra(QuestionAddActivity.INTENT_REPLY_ID, replied));
        type(reply, R.id.content_edittext, "还没解决");
        click(reply, R.id.submit_button);
        // With the root 13 hours old its status becomes 0, unlike the 1 set for the hour-old root
        // above.
        assertEquals(0, find("Problem", null, root.getObjectId()).getInt("status"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts grid cells, which include the add cell until four photos are chosen.
     */
    static int photos(QuestionAddActivity ask) {
        return ((GridView) ask.findViewById(R.id.photoGridView)).getAdapter().getCount();
    }

    static void addPhoto(QuestionAddActivity ask, int item) {
        GridView grid = (GridView) ask.findViewById(R.id.photoGridView);
        // The add button is found in the view the adapter builds for the last cell. item then
        // picks from the dialog it opens: 0 is the camera and 1 the gallery.
        grid.getAdapter().getView(grid.getCount() - 1, null, grid).findViewById(R.id.addPhotoButton).performClick();
        choose(item);
    }

    /**
     * Writes a real JPEG under folder, makes Gallery report its path, and returns a fixed content
     * uri as the gallery result.
     */
    void pick(QuestionAddActivity ask, String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
        Gallery.path = file.getPath();
        addPhoto(ask, 1);
        Intent gallery = shadowOf(ask).getNextStartedActivityForResult().intent;
        // The uri never changes. Only Gallery.path does, so each pick is told apart by its file
        // path.
        shadowOf(ask).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        idle();
    }

    /** The device's media provider: the picked image's file path, and a scanned file's uri. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the provider instance that Robolectric creates sees the value pick sets before
         * each result.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * The remaining operations do nothing: no type, no insert and no rows changed.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
