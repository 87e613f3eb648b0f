/*
 * Wraps an HTTP string request with a progress dialog and a response cache keyed by url. onStart
 * shows the dialog; onSuccess saves the body as a WebCacheModel and passes it to
 * DisplayDataInterface with fromCache false; onFailure, when useCache is set, looks up the last
 * saved body for the same url and displays it with fromCache true, or shows a toast when nothing
 * is cached. onSuccess, onFailure and onCancelled all dismiss the dialog first.
 */
package com.uber.driver.util;

import android.app.FragmentManager;
import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.uber.driver.R;
import com.uber.driver.fragment.ProgressDialogFragment;
import com.uber.driver.model.WebCacheModel;

import java.util.Date;

public class CommonRequestCallBack extends RequestCallBack<String> {
    DisplayDataInterface ddi;
    Context ctx;
    FragmentManager fragmgr;
    /**
     * When false, a failure never consults the cache and only shows the generic HTTP error toast.
     */
    boolean useCache = true;
    /**
     * Used as the cache row id, so each new response for the same url overwrites the previous one.
     */
    String url;
    boolean cancelTips = false;
    private ProgressDialogFragment pdf;

    public CommonRequestCallBack(DisplayDataInterface ddi, Context ctx,
                                 FragmentManager fragmgr, boolean useCache, String url) {
        this.ddi = ddi;
        this.ctx = ctx;
        this.fragmgr = fragmgr;
        this.useCache = useCache;
        this.url = url;
    }

    /**
     * @param cancelTips whether to show a toast when the request is cancelled
     */
    public void setCancelTips(boolean cancelTips) {
        this.cancelTips = cancelTips;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // closeProgressDialog skips a null dialog, so a cancel that comes before onStart does
        // nothing here.
        closeProgressDialog();
        if (cancelTips) {
            Toast.makeText(ctx, R.string.request_cancel,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(HttpException exception, String msg) {
        closeProgressDialog();
        if (useCache) {
            try {
                DbUtils db = DbUtils.create(ctx);
                WebCacheModel cacheModel = db.findById(WebCacheModel.class,
                        url);
                if (cacheModel != null) {
                    // The cached body may be older than the failed request; the true flag lets the
                    // receiver tell it apart from a fresh one.
                    ddi.displayData(cacheModel.getContent(), true, url);
                } else {
                    Toast.makeText(ctx, msg,
                            Toast.LENGTH_SHORT).show();
                }
            } catch (DbException e) {
                e.printStackTrace();
                Toast.makeText(ctx, e.getLocalizedMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ctx, R.string.http_error_hint,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        pdf = new ProgressDialogFragment();
        pdf.show(fragmgr, "等待动画框");
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        closeProgressDialog();
        DbUtils db = DbUtils.create(ctx);
        WebCacheModel cacheModel = new WebCacheModel();
        cacheModel.setUrl(url);
        // Records when this cached copy was saved.
        cacheModel.setReflashTime(new Date());
        cacheModel.setContent(response.result);
        try {
            // A failed cache write is only printed; the fresh data is still displayed below.
            db.saveOrUpdate(cacheModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
        ddi.displayData(response.result, false, url);
    }

    private void closeProgressDialog() {
        if (pdf != null) {
            try {
                // dismiss can throw once the hosting activity can no longer commit fragment
                // changes; the catch keeps that from escaping the callback.
                pdf.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called with either a fresh or a cached body; fromCache tells which, and url identifies the
     * request.
     */
    public interface DisplayDataInterface {
        public void displayData(String response, boolean fromCache, String url);
    }

}
