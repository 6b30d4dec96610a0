/*
 * Map variant of EventParam, written as a JSON object by EventParamSerializer.
 */
package com.bralevo.middle.model.sdk

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(EventParamSerializer::class)
data class ParamMap(val params: Map<String, EventParam>) : EventParam()
