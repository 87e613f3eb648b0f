// Stand-in for xUtils 2 (com.lidroid.xutils) written for this project: binds a method as a view's click listener.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int value();
}
