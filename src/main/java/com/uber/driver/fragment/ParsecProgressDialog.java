/*
 * ProgressDialog preset with an indeterminate spinner and a fixed please-wait message.
 */
package com.uber.driver.fragment;

import android.app.ProgressDialog;
import android.content.Context;

public class ParsecProgressDialog extends ProgressDialog {

    public ParsecProgressDialog(Context context) {
        super(context);
        setMessage("请稍候...");
        setIndeterminate(true);
    }
}
