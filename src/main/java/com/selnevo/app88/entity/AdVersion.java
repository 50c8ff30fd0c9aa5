/*
 * Parses a UTF-8 JSON object into two strings, reading each with MNew.opt so absent or JSON-null
 * keys stay null. Any decoding or parsing failure swaps in a fresh instance, so both fields are
 * null rather than half filled.
 */
package com.selnevo.app88.entity;

import org.json.JSONObject;

public class AdVersion {

	String androidHaveAdVersion;
	String androidHaveAdUrl;

	/**
	 * 从不返回null，数据不对时字段为null
	 */
	public static AdVersion parseadAdType(byte[] bs) {
		AdVersion adVersion = new AdVersion();
		try {
			JSONObject o = new JSONObject(new String(bs, "UTF-8"));
			adVersion.androidHaveAdVersion = MNew.opt(o, "android_have_ad_version");
			adVersion.androidHaveAdUrl = MNew.opt(o, "android_have_ad_url");
		} catch (Exception e) {
			adVersion = new AdVersion();
		}
		return adVersion;
	}

	public String getAndroidHaveAdVersion() { return androidHaveAdVersion; }
	public String getAndroidHaveAdUrl() { return androidHaveAdUrl; }
}
