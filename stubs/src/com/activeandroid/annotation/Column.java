// Stand-in for ActiveAndroid's com.activeandroid.annotation.Column (the library is not served by
// any registry): marks a Model field as a table column. index adds an index on it; unique and
// notNull become the column's UNIQUE and NOT NULL constraints.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    boolean index() default false;

    boolean unique() default false;

    boolean notNull() default false;
}
