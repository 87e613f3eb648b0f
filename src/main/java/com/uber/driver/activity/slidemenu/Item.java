/*
 * Pairs a title and icon resource with a HomeSet that the constructor leaves null.
 */
package com.uber.driver.activity.slidemenu;

import com.uber.driver.model.HomeSet;

public class Item {

    String mTitle;
    int mIconRes;
    HomeSet homeSet;

    Item(String title, int iconRes) {
        mTitle = title;
        mIconRes = iconRes;
    }
}
