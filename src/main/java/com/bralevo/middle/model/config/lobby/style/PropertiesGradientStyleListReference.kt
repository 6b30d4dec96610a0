/*
 * Gives Kotlin reflection a bound, mutable reference to gradientStyleList on one Properties
 * instance. Reads and writes cast the receiver to Properties and touch the property directly.
 */
package com.bralevo.middle.model.config.lobby.style

import com.bralevo.unified.commons.model.OrderedJSONObject
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class PropertiesGradientStyleListReference(properties: Properties): MutablePropertyReference0(properties) {

    override fun get() = (receiver as Properties).gradientStyleList

    /**
     * Because of erasure, this cast checks only for OrderedJSONObject; GradientStyle elements are
     * not verified here.
     */
    override fun set(value: Any?) {
        (receiver as Properties).gradientStyleList = value as OrderedJSONObject<GradientStyle>?
    }

    override val name get() = "gradientStyleList"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(Properties::class.java)
    override fun getSignature() = "getGradientStyleList()Lcom/bralevo/unified/commons/model/OrderedJSONObject;"
}
