/*
 * A HomeSet holding only a title, used as the menu header.
 */
package com.uber.driver.activity.slidemenu;

import com.uber.driver.model.HomeSet;

public class Category extends HomeSet {

    String mTitle;

    Category(String title) {
        mTitle = title;
    }
}
