/*
 * Gives Kotlin reflection a bound, mutable reference to the action property of one Properties
 * instance. get and set cast the stored receiver and read or write action directly.
 */
package com.bralevo.middle.model.config.lobby.style

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class PropertiesActionReference(properties: Properties): MutablePropertyReference0(properties) {

    override fun get() = (receiver as Properties).action

    /**
     * Casting to String? lets null through, and a non-string value throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as Properties).action = value as String?
    }

    override val name get() = "action"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(Properties::class.java)
    override fun getSignature() = "getAction()Ljava/lang/String;"
}
