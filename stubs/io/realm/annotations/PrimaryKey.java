/*
 * Stand-in for io.realm.annotations.PrimaryKey (Realm Java, not usable on the JVM): marks the field
 * by which the in-memory Realm stand-in finds and replaces stored objects.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
