package com.bralevo.middle.urltemplate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a UrlTagHandler method as the source of the placeholder {value}. value is a regular
 * expression for the text between the braces. isAsync: the method returns Single<String> instead
 * of String. isPathVariable: the placeholder is a path segment rather than a query value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UrlTagAnnotation {

    String value();

    boolean isAsync() default false;

    boolean isPathVariable() default false;
}
