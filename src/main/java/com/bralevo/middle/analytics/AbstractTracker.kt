/*
 * Base for analytics trackers that turns platform analytics events into SDK-specific events, tags
 * and screen tags, using the mappings in SdkInfo. Each sendEvent or tagScreen call runs against
 * the base SdkInfo and then against its development and production variants, skipping any that are
 * null. Placeholders in names and values are filled in from the event. Subclasses receive the
 * finished objects through the three abstract send methods. Extension helpers turn a
 * TrackerEvent's parameters into flat maps, JSON or Bundles for the concrete SDK.
 */
package com.bralevo.middle.analytics

import android.os.Bundle

import com.bralevo.middle.model.sdk.EventParam
import com.bralevo.middle.model.sdk.ParamMap
import com.bralevo.middle.model.sdk.ParamValue
import com.bralevo.middle.model.sdk.SdkInfo
import com.bralevo.unified.commons.analytics.AnalyticsEvent

import org.json.JSONObject

abstract class AbstractTracker(protected val sdkInfo: SdkInfo) : Tracker {

    /**
     * The default hooks do nothing: URLs come back unchanged, and no events are queued or stored.
     */
    override fun replaceUrlParameters(urlId: String, url: String): String = url

    override fun sendPendingEvents() {}

    override fun saveEvents() {}

    override fun sendEvent(event: AnalyticsEvent) {
        sendEvent(event, sdkInfo)
        sendEvent(event, sdkInfo.development)
        sendEvent(event, sdkInfo.production)
    }

    override fun tagScreen(screen: AnalyticsEvent) {
        tagScreen(screen, sdkInfo)
        tagScreen(screen, sdkInfo.development)
        tagScreen(screen, sdkInfo.production)
    }

    protected abstract fun sendTrackerEvent(event: TrackerEvent)

    protected abstract fun sendTrackerTag(tag: TrackerTag)

    protected abstract fun tagTrackerScreen(screen: ScreenTag)

    /**
     * For each SDK config, an event is sent only when eventsMap lists its action. Tags are sent
     * for every configured tag of that action, and a screen tag is also tried, so one event can
     * produce all three kinds.
     */
    private fun sendEvent(event: AnalyticsEvent, sdkInfo: SdkInfo?) {
        if (sdkInfo == null) return

        if (sdkInfo.eventsMap?.containsKey(event.action) == true) {
            createTrackerEvent(event, sdkInfo).also {
                sendTrackerEvent(it)
                logEvent(sdkInfo.name, LoggerEvents.SEND_EVENT, it.toString())
            }
        }

        createTrackerTags(event, sdkInfo).forEach {
            sendTrackerTag(it)
            logEvent(sdkInfo.name, LoggerEvents.SEND_EVENT, it.toString())
        }

        tagScreen(event, sdkInfo)
    }

    private fun tagScreen(screen: AnalyticsEvent, sdkInfo: SdkInfo?) {
        if (sdkInfo == null) return

        sdkInfo.screenTags?.get(screen.action)?.let {
            val name = replacePlaceHolders(it, screen.placeholders)
            val event = ScreenTag(screen.action, name, screen.placeholders)
            tagTrackerScreen(event)

            logEvent(sdkInfo.name, LoggerEvents.TAG_SCREEN, event.toString())
        }
    }

    protected fun logEvent(sdkName: String?, type: String, event: String) {
        LoggerEvents.d(sdkName, type, event)
    }

    private fun createTrackerEvent(event: AnalyticsEvent, sdkInfo: SdkInfo): TrackerEvent {
        return TrackerEvent(
                action = event.action,
                name = sdkInfo.eventsMap?.get(event.action)?.let {
                    replacePlaceHolders(it, event.placeholders)
                } ?: event.action,
                params = sdkInfo.params?.get(event.action)?.mapValues {
                    replacePlaceHolders(it.value, event.placeholders)
                }?.filterValues {
                    when (it) {
                        is ParamValue -> it.value.isNotEmpty()
                        else -> true
                    }
                } ?: emptyMap()
        )
    }

    private fun createTrackerTags(event: AnalyticsEvent, sdkInfo: SdkInfo): List<TrackerTag> {
        // An action without configured tags yields no tags.
        val tags = sdkInfo.tags?.get(event.action) ?: return emptyList()

        return tags.map { tag ->
            var tagValue = tag.value
            var tagName = tag.name
            // Substitute every known placeholder in both the tag name and value
            event.placeholders.forEach { (key, value) ->
                if (key != null && value != null) {
                    tagValue = tagValue.replace(key, value)
                    tagName = tagName.replace(key, value)
                }
            }
            TrackerTag(tagName, tagValue, tag.type)
        }
    }

    private fun replacePlaceHolders(eventParam: EventParam, placeholders: Map<String, String?>): EventParam =
        when (eventParam) {
            is ParamValue -> replacePlaceHolders(eventParam.value, placeholders).let(::ParamValue)
            is ParamMap -> eventParam.params.mapValues { replacePlaceHolders(it.value, placeholders) }.let(::ParamMap)
        }

    /**
     * Placeholders are applied in map order. Right after the {game_type} entry, the whole current
     * text is looked up in gameTypes of the constructor's sdkInfo, even when this runs for the
     * development or production config. For example, "{game_type}" with value "slots" and
     * gameTypes mapping slots to Slots gives "Slots". Null values leave the text unchanged.
     */
    private fun replacePlaceHolders(text: String, placeholders: Map<String, String?>): String {
        var newValue = text
        placeholders.forEach { (placeholder, value) ->
            newValue = value?.let { newValue.replace(placeholder, value) } ?: newValue
            if ("{game_type}" == placeholder) {
                newValue = sdkInfo.gameTypes?.get(newValue) ?: newValue
            }
        }
        return newValue
    }

    /**
     * Keeps only top-level plain values; nested ParamMap entries are dropped.
     */
    fun TrackerEvent.paramsSimpleMap(): Map<String, String> = params.mapNotNull { (key, param) ->
        when (param) {
            is ParamValue -> key to param.value
            is ParamMap -> null
        }
    }.toMap()

    fun TrackerEvent.paramsJSON(): JSONObject = JSONObject(paramsJsonMap())

    /**
     * Nested ParamMaps become nested Maps, which JSONObject turns into nested JSON objects.
     */
    fun TrackerEvent.paramsJsonMap(): Map<String, Any?> = params.mapValues { toJSON(it.value) }

    private fun toJSON(eventParam: EventParam): Any? =
        when (eventParam) {
            is ParamValue -> eventParam.value
            is ParamMap -> eventParam.params.mapValues { toJSON(it.value) }
        }

    fun TrackerEvent.toBundle(): Bundle {
        // Nested parameter maps become nested bundles
        fun toBundle(params: Map<String, EventParam>): Bundle {
            val bundle = Bundle()
            params.forEach { (key, param) ->
                when (param) {
                    is ParamValue -> bundle.putString(key, param.value)
                    is ParamMap -> bundle.putBundle(key, toBundle(param.params))
                }
            }
            return bundle
        }
        return toBundle(params)
    }
}
