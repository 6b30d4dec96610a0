/*
 * Container annotation that lets one handler method carry several UrlTagAnnotation entries, kept
 * at runtime so they can be read by reflection.
 */
package com.bralevo.middle.urltemplate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Several placeholders served by one UrlTagHandler method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UrlTags {

    UrlTagAnnotation[] value();
}
