/*
 * Web fragment whose page URL is built from the current AVUser's phone number and object id, not
 * from the "url" argument.
 */
package com.uber.driver.fragment;

import com.avos.avoscloud.AVUser;
import com.uber.driver.util.Constants;

/**
 * The data query page, with the user's request parameters.
 */
public class QueryDataFragment extends WebFunctionFragment {

    @Override
    protected String getUrl() {
        AVUser user = AVUser.getCurrentUser();
        // With phone 13800000000 and object id abc, this gives DEFAULT_URL +
        // "querydata.html?username=13800000000&version=1&state=1&objectId=abc".
        return Constants.DEFAULT_URL + "querydata.html?username=" + user.getMobilePhoneNumber()
                + "&version=1&state=1&objectId=" + user.getObjectId();
    }
}
