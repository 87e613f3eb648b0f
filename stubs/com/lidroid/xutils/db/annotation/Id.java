// Stand-in for xUtils 2 (com.lidroid.xutils) written for this project: marks an entity's primary key field.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
