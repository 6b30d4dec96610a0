/*
 * Static helpers that read typed values from a JSON configuration object, each starting from the
 * caller's default and keeping it when the lookup throws JSONException. The string, long, boolean
 * and int readers log that exception, while the generic and resource readers stay silent.
 */
package com.bralevo.nativeclient.configuration.parser;

import android.content.Context;

import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParserHelper {

	@SuppressWarnings("unchecked")
	public static <T> T get(JSONObject config, String key, T _default) {
		T result = _default;
		try {
			// JSONObject.get throws JSONException for an absent key, so a missing entry leaves the
			// default in place without logging.
			result = (T) config.get(key);
		} catch (JSONException e) {
		} catch (ClassCastException e) {
			throw new RuntimeException("Ints are not allowed in configuration files. Use resources instead");
		}

		return result;
	}

	public static String getString(JSONObject config, String key, String _default) {
		String result = _default;
		try {
			result = config.getString(key);
		} catch (JSONException e) {
			Logger.e(e);
		}
		return result;
	}

	public static long getLong(JSONObject config, String key, Long _default) {
		Long result = _default;
		try {
			// getLong fails with JSONException both when the key is missing and when the value
			// cannot be read as a number, and either case keeps the default.
			result = config.getLong(key);
		} catch (JSONException e) {
			Logger.e(e);
		}
		return result;
	}

	public static boolean getBoolean(JSONObject config, String key, boolean _default) {
		Boolean result = _default;
		try {
			result = config.getBoolean(key);
		} catch (JSONException e) {
			Logger.e(e);
		}
		return result;
	}

	public static <T> T getValueForResourceKey(Context context, JSONObject config, String key, Class<T> resourceClass, T _default) {
		T	result = _default;
		try {
			// The config value is not the result itself. It is a resource name, resolved through
			// AndroidUtils with the same default.
			result = (T) AndroidUtils.getResourceValueByName(context, config.getString(key), resourceClass, _default);
		} catch (JSONException e) {
		} catch (ClassCastException e) {
			throw new RuntimeException("Ints are not allowed in configuration files. Use resources instead");
		}
		return result;
	}

	public static int getIntValueForResourceKey(JSONObject config, String key, int _default) {
		int	result = _default;
		try {
			// Despite the method name, the int is read straight from the JSON and no resource
			// lookup is made.
			result = config.getInt(key);
		} catch (JSONException e) {
			Logger.e(e);
		}
		return result;
	}
}
