/*
 * Offers an app update and installs it. callBack receives the VersionInfo row from a backend query
 * and compares its versionCode with the installed one. The dialog's positive button enqueues the
 * package to a fixed file in the public Downloads folder and keeps the returned id in downloadId.
 * downloadReceiver matches a completion against that id and starts the package installer on the
 * same file. registerDownload must run before the download finishes, or the completion is missed,
 * and unRegisterDownload undoes it.
 */
package com.uber.driver.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentManager;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.GetCallback;
import com.uber.driver.fragment.AlertDialogFragment;

import java.io.File;

/**
 * Offers the newer package named by the VersionInfo row, downloads it with DownloadManager and
 * opens the installer when the download completes.
 */
public class UpdateUtil {
    public static final String TAG = "UpdateUtil";
    private static final String APK_NAME = "driver.apk";

    Activity activity;
    FragmentManager fragmentManager;
    /**
     * Holds the id that enqueue returned. The receiver reacts only to a completion carrying this
     * id.
     */
    long downloadId = -1;
    /**
     * Keeps register and unregister paired, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    boolean registered = false;

    public UpdateUtil(Activity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    public GetCallback<AVObject> callBack = new GetCallback<AVObject>() {
        @Override
        public void done(final AVObject versionInfo, AVException e) {
            // Nothing is offered on a failed query, a missing row, a finishing activity, or when
            // the row's versionCode is not above AppUtil.getVersionCode. For example, row 2
            // against 1 shows the dialog, but 1 against 1 does not.
            if (e != null || versionInfo == null || activity.isFinishing()
                    || versionInfo.getInt("versionCode") <= AppUtil.getVersionCode(activity)) {
                return;
            }
            AlertDialogFragment adf = AlertDialogFragment.newInstance("版本更新",
                    "发现新版本，是否下载更新？", "更新", "以后再说");
            // The url is read from the captured versionInfo only when the button is pressed.
            adf.positiveClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    download(versionInfo.getString("url"));
                }
            };
            adf.show(fragmentManager, TAG);
        }
    };

    private void download(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The destination is the same fixed path that getApkFile later gives the receiver, so both
        // sides agree on the file without passing it along.
        request.setDestinationUri(Uri.fromFile(getApkFile()));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Overwrites any earlier id, so only the most recently enqueued download opens the
        // installer.
        downloadId = manager.enqueue(request);
    }

    private File getApkFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Completions of other downloads are ignored by comparing ids.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                return;
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(getApkFile()), "application/vnd.android.package-archive");
            // NEW_TASK lets the installer start from whatever context delivers the broadcast,
            // which need not be an activity.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
    };

    /**
     * Call this while the activity is alive and before a download can finish. A completion that
     * arrives while the receiver is unregistered opens no installer.
     */
    public void registerDownload() {
        if (!registered) {
            activity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            registered = true;
        }
    }

    /**
     * Call this before the activity goes away. The flag makes repeated calls do nothing.
     */
    public void unRegisterDownload() {
        if (registered) {
            activity.unregisterReceiver(downloadReceiver);
            registered = false;
        }
    }
}
