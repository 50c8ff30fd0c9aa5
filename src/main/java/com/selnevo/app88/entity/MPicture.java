/*
 * Parses a JSON array of picture-set summaries into MPicture records, reading the string keys
 * through MNew.opt so absent or null keys stay null. Only the picture count is an int. Any
 * malformed element clears the list, so the caller gets all records or none.
 */
package com.selnevo.app88.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

public class MPicture implements Serializable {

	private static final long serialVersionUID = 1L;

	String id, t, classes, n, date, url, TopicID;
	int hasPicCount;

	/**
	 * 解析图集列表，数据不对时返回空列表
	 */
	public static ArrayList<?> parsePictures(byte[] bs) {
		ArrayList<MPicture> list = new ArrayList<MPicture>();
		try {
			// The bytes are decoded as UTF-8 and must form a top-level JSON array; anything else
			// throws into the catch.
			JSONArray array = new JSONArray(new String(bs, "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				MPicture picture = new MPicture();
				picture.id = MNew.opt(o, "id");
				picture.t = MNew.opt(o, "t");
				picture.classes = MNew.opt(o, "classes");
				picture.n = MNew.opt(o, "n");
				picture.date = MNew.opt(o, "date");
				picture.url = MNew.opt(o, "url");
				// The JSON key count feeds hasPicCount; optInt gives 0 when the key is missing or
				// not numeric, and a numeric string such as "8" becomes 8.
				picture.hasPicCount = o.optInt("count");
				picture.TopicID = MNew.opt(o, "TopicID");
				list.add(picture);
			}
		} catch (Exception e) {
			list.clear();
		}
		return list;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getT() { return t; }
	public void setT(String t) { this.t = t; }
	public String getClasses() { return classes; }
	public void setClasses(String classes) { this.classes = classes; }
	public String getN() { return n; }
	public void setN(String n) { this.n = n; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public int getHasPicCount() { return hasPicCount; }
	public void setHasPicCount(int hasPicCount) { this.hasPicCount = hasPicCount; }
	public String getTopicID() { return TopicID; }
	public void setTopicID(String topicID) { TopicID = topicID; }
}
