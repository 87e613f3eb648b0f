/*
 * Wraps the preset progress dialog in a platform DialogFragment, not the support one, so a
 * platform fragment manager can show it.
 */
package com.uber.driver.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class ProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new ParsecProgressDialog(getActivity());
    }
}
