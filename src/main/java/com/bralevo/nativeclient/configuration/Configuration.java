package com.bralevo.nativeclient.configuration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import okio.BufferedSource;
import okio.Okio;

/**
 * Reads the JSON configuration files of a game.
 */
public final class Configuration {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private Configuration() {
	}

	/**
	 * The whole file must be one JSON object in UTF-8.
	 */
	public static JSONObject getJsonFromFile(File file) throws IOException, JSONException {
		InputStream in = new FileInputStream(file);
		try (BufferedSource source = Okio.buffer(Okio.source(in))) {
			return new JSONObject(source.readString(UTF_8));
		}
	}
}
