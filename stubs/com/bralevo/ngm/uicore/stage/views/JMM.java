/*
 * Stand-in for the game engine (headless, no drawing): the config id of a view or of the widget a view
 * accessor gives ("@group" for a group of widgets).
 */
package com.bralevo.ngm.uicore.stage.views;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface JMM {

    String value();
}
