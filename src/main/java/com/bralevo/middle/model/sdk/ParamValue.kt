/*
 * Text variant of EventParam, written as a JSON string by EventParamSerializer.
 */
package com.bralevo.middle.model.sdk

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(EventParamSerializer::class)
data class ParamValue(val value: String) : EventParam()
