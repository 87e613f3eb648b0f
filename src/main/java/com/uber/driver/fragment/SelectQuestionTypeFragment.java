/*
 * Builds a titled AlertDialog list from the problem type names and maps the tapped index back to
 * the same list.
 */
package com.uber.driver.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.uber.driver.model.SuggestionType;

import java.util.List;

/**
 * A dialog listing the problem types' names; the chosen one goes to the OnTypeSelect callback.
 */
public class SelectQuestionTypeFragment {

    public interface OnTypeSelect {
        void onTypeSelect(SuggestionType selectType);
    }

    private Context context;
    private List<SuggestionType> types;
    private OnTypeSelect selectTypeCallback;

    public SelectQuestionTypeFragment(Context context, List<SuggestionType> types) {
        this.context = context;
        this.types = types;
    }

    public void setSelectTypeCallback(OnTypeSelect selectTypeCallback) {
        this.selectTypeCallback = selectTypeCallback;
    }

    public void show() {
        // An empty types list shows a dialog with only the title.
        String[] names = new String[types.size()];
        // names keeps the order of types, so the index given to the click is also the index in
        // types.
        for (int i = 0; i < names.length; i++) {
            names[i] = types.get(i).getProblemTypeName();
        }
        new AlertDialog.Builder(context).setTitle("请选择问题分类")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no callback set, a tap only closes the dialog.
                        if (selectTypeCallback != null) {
                            selectTypeCallback.onTypeSelect(types.get(which));
                        }
                    }
                }).show();
    }
}
