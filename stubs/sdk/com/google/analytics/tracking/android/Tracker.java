// Plain stand-in for an outside analytics service that can't be had here: it only keeps in memory
// the fields set on it and the hits sent through it.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	/** Each set(key, value) call, as "key=value", in order. */
	public final List<String> fields = Collections.synchronizedList(new ArrayList<String>());

	/** Each sent hit, in order. */
	public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public void set(String key, String value) {
		fields.add(key + "=" + value);
	}

	public void send(Map<String, String> params) {
		hits.add(new HashMap<String, String>(params));
	}
}
