/*
 * Gives Kotlin reflection a bound, mutable reference to the buttonColors property of one
 * Properties instance. get and set go through the receiver, while name, owner and signature
 * describe the property to reflection.
 */
package com.bralevo.middle.model.config.lobby.style

import com.bralevo.unified.commons.model.OrderedJSONObject
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class PropertiesButtonColorsReference(properties: Properties): MutablePropertyReference0(properties) {

    override fun get() = (receiver as Properties).buttonColors

    /**
     * The generic argument is erased, so only the OrderedJSONObject class is checked at runtime,
     * not its String values.
     */
    override fun set(value: Any?) {
        (receiver as Properties).buttonColors = value as OrderedJSONObject<String>?
    }

    override val name get() = "buttonColors"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(Properties::class.java)
    /**
     * The JVM signature shows only the erased return type, so the String type argument does not
     * appear.
     */
    override fun getSignature() = "getButtonColors()Lcom/bralevo/unified/commons/model/OrderedJSONObject;"
}
