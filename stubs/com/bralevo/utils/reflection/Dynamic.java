/*
 * Stand-in for the game engine (headless, no drawing): marks classes that are made by reflection.
 */
package com.bralevo.utils.reflection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Dynamic {

    enum Type {
        SELF, INHERITORS
    }

    Type value() default Type.SELF;
}
