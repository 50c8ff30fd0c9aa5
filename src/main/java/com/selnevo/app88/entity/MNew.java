/*
 * Turns a JSON array of article objects into MNew records, copying each known key as a string, and
 * builds an MNewContent when an element carries a content array. The static opt helper is shared
 * by the other parsers in this package, so absent and JSON-null keys map to null everywhere. MPart
 * extends this class and reuses parse, calling it first and then reading its own key.
 */
package com.selnevo.app88.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

public class MNew implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every value is kept as a string, counts such as ding, cai and click included, so callers
	 * convert them themselves.
	 */
	String id, t, classes, p, date, n, categoryid, form, ishot, TopicID, fromurl, field1, field2, field3, ding, cai, click, collect, show;
	MNewContent content;

	/**
	 * 解析新闻列表或详情（详情多一个content数组），数据不对时返回空列表
	 */
	public static ArrayList<?> parseTopics(byte[] bs) {
		ArrayList<MNew> list = new ArrayList<MNew>();
		try {
			// The bytes must decode to a top-level JSON array; a JSON object here throws and lands
			// in the catch below.
			JSONArray array = new JSONArray(new String(bs, "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				MNew mNew = new MNew();
				mNew.parse(array.getJSONObject(i));
				list.add(mNew);
			}
		} catch (Exception e) {
			// One bad element also discards the items parsed before it, so the result holds every
			// element or none.
			list.clear();
		}
		return list;
	}

	/**
	 * 缺少或为null的键得到null
	 */
	static String opt(JSONObject o, String key) {
		// isNull is true both for a missing key and for JSON null, so both give null; any other
		// value comes back in its string form, e.g. 12 becomes "12".
		return o.isNull(key) ? null : o.optString(key);
	}

	void parse(JSONObject o) throws JSONException {
		id = opt(o, "id");
		t = opt(o, "t");
		classes = opt(o, "classes");
		p = opt(o, "p");
		date = opt(o, "date");
		n = opt(o, "n");
		categoryid = opt(o, "categoryid");
		form = opt(o, "form");
		ishot = opt(o, "ishot");
		TopicID = opt(o, "TopicID");
		fromurl = opt(o, "fromurl");
		field1 = opt(o, "field1");
		field2 = opt(o, "field2");
		field3 = opt(o, "field3");
		ding = opt(o, "ding");
		cai = opt(o, "cai");
		click = opt(o, "click");
		collect = opt(o, "collect");
		show = opt(o, "show");
		// optJSONArray gives null when content is missing or is not an array, which leaves content
		// null.
		JSONArray array = o.optJSONArray("content");
		if (array != null) {
			content = new MNewContent();
			// The content copies id and t, which were read above, so these calls must stay after
			// those assignments.
			content.setId(id);
			content.setT(t);
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws when an element is not an object, which fails the whole
				// parse through the caller's catch.
				JSONObject item = array.getJSONObject(i);
				content.getContentsArrayList().add(new MNewContentItem(opt(item, "classe"), opt(item, "content")));
			}
		}
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getT() { return t; }
	public void setT(String t) { this.t = t; }
	public String getClasses() { return classes; }
	public void setClasses(String classes) { this.classes = classes; }
	public String getP() { return p; }
	public void setP(String p) { this.p = p; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getN() { return n; }
	public void setN(String n) { this.n = n; }
	public String getCategoryid() { return categoryid; }
	public void setCategoryid(String categoryid) { this.categoryid = categoryid; }
	public String getForm() { return form; }
	public void setForm(String form) { this.form = form; }
	public String getIshot() { return ishot; }
	public void setIshot(String ishot) { this.ishot = ishot; }
	public String getTopicID() { return TopicID; }
	public void setTopicID(String topicID) { TopicID = topicID; }
	public String getFromurl() { return fromurl; }
	public void setFromurl(String fromurl) { this.fromurl = fromurl; }
	public String getField1() { return field1; }
	public void setField1(String field1) { this.field1 = field1; }
	public String getField2() { return field2; }
	public void setField2(String field2) { this.field2 = field2; }
	public String getField3() { return field3; }
	public void setField3(String field3) { this.field3 = field3; }
	public String getDing() { return ding; }
	public void setDing(String ding) { this.ding = ding; }
	public String getCai() { return cai; }
	public void setCai(String cai) { this.cai = cai; }
	public String getClick() { return click; }
	public void setClick(String click) { this.click = click; }
	public String getCollect() { return collect; }
	public void setCollect(String collect) { this.collect = collect; }
	public String getShow() { return show; }
	public void setShow(String show) { this.show = show; }

	/**
	 * 只有详情有内容，列表项为null
	 */
	public MNewContent getContent() { return content; }
}
