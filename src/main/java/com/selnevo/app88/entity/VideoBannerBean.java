/*
 * Parses a top-level UTF-8 JSON array into banner records with four strings, read through MNew.opt
 * so missing or null keys stay null.
 */
package com.selnevo.app88.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class VideoBannerBean {

	String thumb;
	String classes;
	String link;
	String title;

	/**
	 * 数据不对时返回空列表
	 */
	public static ArrayList<VideoBannerBean> parseBanners(byte[] bs) {
		ArrayList<VideoBannerBean> list = new ArrayList<VideoBannerBean>();
		try {
			JSONArray array = new JSONArray(new String(bs, "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				VideoBannerBean bean = new VideoBannerBean();
				bean.thumb = MNew.opt(o, "thumb");
				bean.classes = MNew.opt(o, "classes");
				bean.link = MNew.opt(o, "link");
				bean.title = MNew.opt(o, "title");
				list.add(bean);
			}
		} catch (Exception e) {
			// Any failure drops the records already parsed and returns an empty list, never null,
			// so callers such as ContentFragment can test the size directly.
			list.clear();
		}
		return list;
	}

	public String getThumb() { return thumb; }
	public String getClasses() { return classes; }
	public String getLink() { return link; }
	public String getTitle() { return title; }
}
