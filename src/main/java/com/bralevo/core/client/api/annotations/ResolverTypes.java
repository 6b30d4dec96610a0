package com.bralevo.core.client.api.annotations;

import com.bralevo.core.messages.api.IMessage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The messages of a service, added to the type resolver when the service is created.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ResolverTypes {

    Class<? extends IMessage>[] messages();
}
