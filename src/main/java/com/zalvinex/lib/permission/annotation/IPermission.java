/*
 * Marks a method with a permission request code, and runtime retention keeps that code readable by
 * reflection.
 */
package com.zalvinex.lib.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface IPermission {
    int value();
}
