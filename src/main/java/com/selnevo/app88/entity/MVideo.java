/*
 * Parses a JSON array of video objects into MVideo records, copying each key as a string through
 * MNew.opt, so absent or JSON-null keys become null. The same parser handles every response shape,
 * and fields a response lacks simply stay null. Values are not checked one by one: only a
 * malformed array or element makes the parse fail.
 */
package com.selnevo.app88.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

public class MVideo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All values, counts and duration included, are stored as the strings opt produces, so numeric
	 * JSON values arrive as their text form.
	 */
	String id, t, classes, p, date, ding, startlight, click, actor, area, release, ishot, TopicID, viewCount, duration, published, url;

	/**
	 * 解析视频列表或详情（详情多一个url），数据不对时返回空列表
	 */
	public static ArrayList<?> parseMVideos(byte[] bs) {
		ArrayList<MVideo> list = new ArrayList<MVideo>();
		try {
			// The bytes are decoded as UTF-8 and must form a top-level JSON array; anything else
			// throws into the catch below.
			JSONArray array = new JSONArray(new String(bs, "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				MVideo video = new MVideo();
				video.id = MNew.opt(o, "id");
				video.t = MNew.opt(o, "t");
				video.classes = MNew.opt(o, "classes");
				video.p = MNew.opt(o, "p");
				video.date = MNew.opt(o, "date");
				video.ding = MNew.opt(o, "ding");
				video.startlight = MNew.opt(o, "startlight");
				video.click = MNew.opt(o, "click");
				video.actor = MNew.opt(o, "actor");
				video.area = MNew.opt(o, "area");
				video.release = MNew.opt(o, "release");
				video.ishot = MNew.opt(o, "ishot");
				video.TopicID = MNew.opt(o, "TopicID");
				// This is the only field whose JSON key differs from its Java name: view_count
				// feeds viewCount.
				video.viewCount = MNew.opt(o, "view_count");
				video.duration = MNew.opt(o, "duration");
				video.published = MNew.opt(o, "published");
				video.url = MNew.opt(o, "url");
				list.add(video);
			}
		} catch (Exception e) {
			// A non-object element aborts the loop, and clearing drops the records already added,
			// so the result is all or nothing and never null.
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
	public String getP() { return p; }
	public void setP(String p) { this.p = p; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getDing() { return ding; }
	public void setDing(String ding) { this.ding = ding; }
	public String getStartlight() { return startlight; }
	public void setStartlight(String startlight) { this.startlight = startlight; }
	public String getClick() { return click; }
	public void setClick(String click) { this.click = click; }
	public String getActor() { return actor; }
	public void setActor(String actor) { this.actor = actor; }
	public String getArea() { return area; }
	public void setArea(String area) { this.area = area; }
	public String getRelease() { return release; }
	public void setRelease(String release) { this.release = release; }
	public String getIshot() { return ishot; }
	public void setIshot(String ishot) { this.ishot = ishot; }
	public String getTopicID() { return TopicID; }
	public void setTopicID(String topicID) { TopicID = topicID; }
	public String getViewCount() { return viewCount; }
	public void setViewCount(String viewCount) { this.viewCount = viewCount; }
	public String getDuration() { return duration; }
	public void setDuration(String duration) { this.duration = duration; }
	public String getPublished() { return published; }
	public void setPublished(String published) { this.published = published; }

	/**
	 * 播放地址（m3u8），只有详情有
	 */
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
