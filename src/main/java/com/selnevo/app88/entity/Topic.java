/*
 * Holds a menu topic's values, all fixed at construction except rss, the only field with a setter.
 * DIYItem builds these from XML, giving typeid the item's type and rss only "true" or "false".
 */
package com.selnevo.app88.entity;

/**
 * 左侧菜单的栏目，rss为"true"（已订阅）或"false"
 */
public class Topic {

	String id;
	String title;
	String link;
	String typeid;
	String rss;

	public Topic(String id, String title, String link, String typeid, String rss) {
		this.id = id;
		this.title = title;
		this.link = link;
		this.typeid = typeid;
		this.rss = rss;
	}

	public String getId() { return id; }
	public String getTitle() { return title; }
	public String getLink() { return link; }
	public String getTypeid() { return typeid; }
	public String getRss() { return rss; }
	public void setRss(String rss) { this.rss = rss; }
}
