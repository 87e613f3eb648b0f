/*
 * Shows a page in a WebView, using the URL from the intent extra, and takes over every link the
 * page follows. A link containing "continuereply.html" goes through submitQuestion. That method
 * calls a cloud function, fetches the Problem named by the URL's replyId and opens
 * QuestionAddActivity with it. Any other link opens a new WebViewActivity. Around the page,
 * onCreate sets the application's home-refresh flag for message and question pages, and onResume
 * reloads questionLook pages. onStop stamps read times on the current user and saves it in the
 * background.
 */
package com.uber.driver.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.uber.driver.R;
import com.uber.driver.UberApplication;
import com.uber.driver.fragment.ParsecProgressDialog;
import com.uber.driver.model.UProblem;
import com.uber.driver.util.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
    public static final String TAG = "WebViewActivity";

    @ViewInject(R.id.activity_webview)
    WebView webview;

    /**
     * Read once in onCreate. A null or empty value stops setup early, and onResume and onStop then
     * skip their URL checks.
     */
    String mUrl;
    /**
     * Extra key used by callers and by this activity when it starts a copy of itself.
     */
    public static final String INTENT_URL = "url";
    public static final int INTENT_REQUEST_CODE = 992;
    /**
     * Created only when a URL is present. The WebViewClient callbacks use it and are installed
     * only in that same case.
     */
    ParsecProgressDialog progressDialog;

    /**
     * Captured once from getCurrentUser in onCreate and reused by onStop and submitQuestion.
     */
    AVUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Constants.log(TAG, "onCreate");

        ViewUtils.inject(this);
        user = AVUser.getCurrentUser();
        // A launch without extras throws inside this block and is caught. That leaves mUrl null,
        // so the empty check below hides the view.
        try {
            Intent intent = getIntent();
            mUrl = intent.getExtras().getString(INTENT_URL);
            // These are the same two page kinds whose read times onStop stamps.
            if (mUrl != null && (mUrl.contains("showmsg.html") || mUrl.contains("showquestion.html"))) {
                ((UberApplication) getApplication()).setRefreshMyHome(true);
            }
            Constants.log(TAG, this + mUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns before the dialog, settings and client are set up; the WebView stays blank and
        // hidden.
        if (TextUtils.isEmpty(mUrl)) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            webview.setVisibility(View.INVISIBLE);
            return;
        }
        progressDialog = new ParsecProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(true);

        // Pages rely on JavaScript and DOM storage; the overview mode fits wide pages to the
        // screen.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setDomStorageEnabled(true);

        final WebViewClient wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url) && url.contains("continuereply.html")) {
                    submitQuestion(url);
                } else {
                    // The list is compared with mUrl, this activity's own page, not with the
                    // clicked url. So only when this screen shows that page does it close after
                    // launching the next one.
                    List<String> badUrls = new ArrayList<>();
                    badUrls.add("http://survey.example/jq/4853671.aspx");

                    Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                    intent.putExtra(INTENT_URL, url);
                    Constants.log(TAG, "to:" + url);
                    startActivity(intent);
                    if (badUrls.contains(mUrl)) {
                        finish();
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Skips a dialog that is already showing, since redirects can start several loads,
                // and never shows one while the activity is closing.
                if (isFinishing() || progressDialog.isShowing()) {
                    return;
                }
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Skips the dismiss while the activity is closing.
                if (isFinishing()) {
                    return;
                }
                progressDialog.dismiss();
            }
        };

        webview.setWebViewClient(wvc);
        webview.loadUrl(mUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        Constants.log(TAG, "onResume");
        // A questionLook page is reloaded on every resume. This includes the first resume, so it
        // loads twice on open.
        if (!TextUtils.isEmpty(mUrl) && mUrl.contains("questionLook.html")) {
            webview.loadUrl(mUrl);
        }

    }

    @Override
    public void onStop() {
        // Each timestamp is set only for the matching page. The save call runs on every stop, even
        // when nothing changed.
        super.onStop();
        Constants.log(TAG, "onStop");
        if (mUrl != null && mUrl.contains("showmsg.html")) {
            user.put("readTime", new Date());
        }
        if (mUrl != null && mUrl.contains("showquestion.html")) {
            user.put("proReadTime", new Date());
        }
        user.saveInBackground();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        }
    }

    /**
     * Asks "isAllowSubmitProblem" whether this phone number may continue a reply. isContinue is 1
     * for this path.
     */
    private void submitQuestion(final String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", user.getMobilePhoneNumber());
        params.put("isContinue", 1);
        AVCloud.callFunctionInBackground("isAllowSubmitProblem", params, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> map, AVException e) {
                if (e == null) {
                    if (map != null) {
                        // Status 0 allows the reply. Any other status shows the map's "msg" text,
                        // and a null map counts as refused.
                        int status = (int) map.get("status");
                        if (status == 0) {
                            String replyId = null;
                            // From a url ending in "?replyId=abc&x=1", the first split leaves
                            // "abc&x=1" and the second gives "abc". A url without replyId= yields
                            // one part, so replyId stays null and nothing is shown.
                            String[] strings = url.split("replyId=");
                            if (strings != null && strings.length > 1) {
                                replyId = strings[1].split("&")[0];
                            }
                            Constants.log(TAG, "replyId:" + replyId);
                            if (!TextUtils.isEmpty(replyId)) {
                                // Looks up the Problem object whose objectId is the replyId.
                                AVQuery<AVObject> problemQuery = new AVQuery<>("Problem");
                                problemQuery.getInBackground(replyId, new GetCallback<AVObject>() {
                                    @Override
                                    public void done(AVObject avObject, AVException p_e) {
                                        if (p_e == null) {
                                            if (avObject != null) {
                                                // Copies four fields into a UProblem. operaterTime
                                                // is read with getDate rather than from the JSON, so
                                                // it arrives as a Date. QuestionAddActivity receives
                                                // the UProblem under INTENT_REPLY_ID.
                                                JSONObject jsonPro = avObject.toJSONObject();
                                                UProblem problem = new UProblem();
                                                problem.setObjectId(jsonPro.optString("objectId"));
                                                problem.setProblemObjectId(jsonPro.optString("problemObjectId"));
                                                problem.setUberCard(jsonPro.optString("uberCard"));
                                                problem.setOperaterTime(avObject.getDate("operaterTime"));
                                                Intent intent = new Intent(WebViewActivity.this, QuestionAddActivity.class);
                                                intent.putExtra(QuestionAddActivity.INTENT_REPLY_ID, problem);
                                                Constants.log(TAG, "start WebViewActivity:" + url);
                                                startActivity(intent);
                                            } else {
                                                Toast.makeText(WebViewActivity.this, "数据异常，暂时不能提问", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(WebViewActivity.this, p_e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        } else {
                            Toast.makeText(WebViewActivity.this, ((String) map.get("msg")), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(WebViewActivity.this, "您不能回复该内容", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(WebViewActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
