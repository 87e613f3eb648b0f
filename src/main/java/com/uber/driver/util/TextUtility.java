/*
 * Checks strings against fixed phone and email patterns, and null never matches either.
 */
package com.uber.driver.util;

public class TextUtility {

    public static boolean isMobilePhone(String phone) {
        // matches needs the whole string: a 1 followed by exactly ten digits, eleven in all.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }
}
