/*
 * Shows a plain AlertDialog list with two choices. The result comes back to the given activity's
 * onActivityResult under the request code of the chosen item.
 */
package com.uber.driver.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.uber.driver.util.IntentUtility;

import java.io.File;

/**
 * Offers the camera (request 1, the picture goes to imageUri) or the gallery (request 2).
 */
public class SelectPicPopupWindow {
    private Activity activity;
    private Uri imageUri;

    public SelectPicPopupWindow(Activity activity, Uri imageUri) {
        this.activity = activity;
        this.imageUri = imageUri;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped index: 0 is the first item, the camera, and any
                        // other index opens the gallery.
                        if (which == 0) {
                            // The camera writes straight to imageUri's path, so that path's folder
                            // is created first; imageUri must name a file whose parent folder can
                            // be made.
                            new File(imageUri.getPath()).getParentFile().mkdirs();
                            Intent intent = IntentUtility.invokeCamera();
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            activity.startActivityForResult(intent, 1);
                        } else {
                            activity.startActivityForResult(IntentUtility.invokeGallery(), 2);
                        }
                    }
                }).show();
    }
}
