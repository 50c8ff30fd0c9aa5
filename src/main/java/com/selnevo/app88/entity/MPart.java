/*
 * Parses a JSON array into MPart records, which are MNew records plus one more string.
 */
package com.selnevo.app88.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class MPart extends MNew {

	private static final long serialVersionUID = 1L;

	String is_ding;

	/**
	 * 解析段子列表或详情，数据不对时返回空列表
	 */
	public static ArrayList<?> parseParts(byte[] bs) {
		ArrayList<MPart> list = new ArrayList<MPart>();
		try {
			JSONArray array = new JSONArray(new String(bs, "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				MPart part = new MPart();
				part.parse(array.getJSONObject(i));
				list.add(part);
			}
		} catch (Exception e) {
			// A failure on any element empties the whole list, matching parseTopics.
			list.clear();
		}
		return list;
	}

	/**
	 * Runs the inherited parse first, so all MNew fields and any content array are filled, then
	 * reads is_ding, which is null when absent.
	 */
	@Override
	void parse(JSONObject o) throws JSONException {
		super.parse(o);
		is_ding = opt(o, "is_ding");
	}

	public String getIs_ding() { return is_ding; }
	public void setIs_ding(String is_ding) { this.is_ding = is_ding; }
}
