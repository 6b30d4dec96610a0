/*
 * Fixed lookup from library name to version string. Because it is a TreeMap, iteration runs in
 * alphabetical key order, and a repeated put replaces the earlier value, so the last entry for a
 * name wins.
 */
package com.bralevo.nativeclient.game;

import java.util.Map;
import java.util.TreeMap;

public final class CoreBuildConfig {

	/**
	 * Double-brace initialisation builds an anonymous TreeMap subclass. The final field stops
	 * reassignment, but the map's contents can still be changed at runtime.
	 */
	public static final Map<String, String> VERSIONS = new TreeMap<String, String>() {
		{
			put("game-common-core", "3.2.85-19.7.15");
			put("game-common-slot", "3.2.85-19.7.15");
			put("game-common-table", "3.2.85-19.7.15");
			put("game-common-sparta", "3.2.85-19.7.15");
			put("card-common-core", "1.85-19.7.15");
			put("game-common-roulette", "1.85-19.7.15");
			put("dcjackpot-core", "1.85-19.7.15");
			// Same key and value as the line above, so the map is unchanged.
			put("dcjackpot-core", "1.85-19.7.15");
			put("dragonjackpot-core", "19.7.7.35");
			// Replaces the previous dragonjackpot-core value, so lookups return "1.85-19.7.15".
			put("dragonjackpot-core", "1.85-19.7.15");
			// Overwrites the earlier "3.2.85-19.7.15" entry, so game-common-core resolves to
			// "4.85-19.7.15". The same applies to slot and table below.
			put("game-common-core", "4.85-19.7.15");
			put("game-common-mobile", "4.85-19.7.15");
			put("game-common-slot", "4.85-19.7.15");
			put("game-common-table", "4.85-19.7.15");
			put("game-common-uacu-mobile", "4.85-19.7.15");
			put("game-common-uacu-core", "4.85-19.7.15");
			put("game-common-sparta-core", "4.85-19.7.15");
			put("game-common-mathless-core", "4.85-19.7.15");
			put("marvel-core", "1.85-19.7.15");
			put("aog-core", "1.85-19.7.15");
			put("sportinglegends-core", "1.85-19.7.15");
			put("messenger-api", "1.8");
			put("net-core", "19.7.2.1");
			put("ui-core", "2.115-19.7.4");
			put("rtf", "2.115-19.7.4");
			put("particles", "2.115-19.7.4");
			put("dom-parser-core", "2.115-19.7.4");
			put("dom-parser-jsoup", "2.115-19.7.4");
			put("spine", "2.115-19.7.4");
			put("benchmark-core", "2.115-19.7.4");
		}
	};
}
