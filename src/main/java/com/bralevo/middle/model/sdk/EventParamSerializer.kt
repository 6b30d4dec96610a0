package com.bralevo.middle.model.sdk

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

/**
 * Writes event parameters in the form the config parser reads them back: a value as a JSON
 * string, a map as a JSON object.
 */
class EventParamSerializer : JsonSerializer<EventParam> {

    override fun serialize(src: EventParam, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        when (src) {
            is ParamValue -> JsonPrimitive(src.value)
            is ParamMap -> JsonObject().apply {
                src.params.forEach { (key, param) -> add(key, serialize(param, typeOfSrc, context)) }
            }
        }
}
