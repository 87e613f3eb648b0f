/*
 * Reads the current AVUser's phone once in onCreateView and shows it. Four buttons go through one
 * click handler: add question opens QuestionAddActivity, the two list buttons open web pages in
 * WebViewActivity with the phone as username, and data query is passed to the hosting drawer
 * activity.
 */
package com.uber.driver.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.uber.driver.R;
import com.uber.driver.activity.QuestionAddActivity;
import com.uber.driver.activity.WebViewActivity;
import com.uber.driver.activity.slidemenu.LeftDrawerActvity;
import com.uber.driver.util.Constants;

/**
 * The home page: the user's phone, a new question, the user's questions and messages, and the
 * data query.
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener {
    String phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        // Kept in a field, so openPage builds its URLs with the phone read when the view was made.
        phone = AVUser.getCurrentUser().getMobilePhoneNumber();
        ((TextView) view.findViewById(R.id.phone_textview)).setText(phone);
        view.findViewById(R.id.add_question_button).setOnClickListener(this);
        view.findViewById(R.id.my_question_button).setOnClickListener(this);
        view.findViewById(R.id.my_message_button).setOnClickListener(this);
        view.findViewById(R.id.query_data_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_question_button:
                startActivity(new Intent(getActivity(), QuestionAddActivity.class));
                break;
            case R.id.my_question_button:
                openPage("showquestion.html");
                break;
            case R.id.my_message_button:
                openPage("showmsg.html");
                break;
            case R.id.query_data_button:
                ((LeftDrawerActvity) getActivity()).clickQueryDataMenu();
                break;
            default:
                break;
        }
    }

    private void openPage(String page) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        // For example, "showmsg.html" with phone 13800000000 gives DEFAULT_URL +
        // "showmsg.html?username=13800000000&state=1".
        intent.putExtra(WebViewActivity.INTENT_URL, Constants.DEFAULT_URL + page + "?username=" + phone + "&state=1");
        startActivity(intent);
    }
}
