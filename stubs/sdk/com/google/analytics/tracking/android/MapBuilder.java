// Plain stand-in for an outside analytics service that can't be had here: it builds a hit as a
// plain map of the values given.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		// This stub keys the map with plain words, unlike the real builder's "&t"-style parameter
		// keys.
		builder.map.put("type", "event");
		builder.map.put("category", category);
		builder.map.put("action", action);
		builder.map.put("label", label);
		if (value != null) {
			builder.map.put("value", String.valueOf(value));
		}
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
