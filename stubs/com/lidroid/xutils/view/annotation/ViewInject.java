// Stand-in for xUtils 2 (com.lidroid.xutils) written for this project: injects a view by id into a field.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int value();
}
