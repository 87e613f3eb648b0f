/*
 * Dialog fragment that builds an AlertDialog from the title, message and button texts that
 * newInstance stores in its arguments. The click listeners are public fields that the caller sets
 * before showing.
 */
package com.uber.driver.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

public class AlertDialogFragment extends DialogFragment {

    /**
     * These are not part of the arguments; a null listener just closes the dialog when its button
     * is tapped.
     */
    public DialogInterface.OnClickListener positiveClick;
    public DialogInterface.OnClickListener negativeClick;

    public static AlertDialogFragment newInstance(String title, String message, String positive, String negative) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        // The texts go in the arguments bundle, which the fragment framework keeps when it
        // recreates the fragment.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        args.putString("negative", negative);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positive"), positiveClick);
        // A null or empty negative text leaves the dialog with only the positive button.
        if (!TextUtils.isEmpty(args.getString("negative"))) {
            builder.setNegativeButton(args.getString("negative"), negativeClick);
        }
        return builder.create();
    }
}
