/*
 * Builds content items and their topics from an XML resource looked up by name at runtime, walking
 * the pull parser once. A start tag named itemTag opens an item, and each later topic tag is
 * attached to it. The item's end tag closes it, so topic tags outside a kept item are dropped.
 */
package com.selnevo.app88.entity;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * res/xml里配置的一个内容项（底部标签）及其栏目
 */
public class DIYItem {

	String typeString;
	boolean show;
	ArrayList<Topic> topics = new ArrayList<Topic>();

	/**
	 * 读取res/xml/xmlName.xml里名为itemTag的元素；content保留内容类型，link保留链接类型（link="true"）
	 */
	public static ArrayList<DIYItem> parseItemList(Context context, String itemTag, String xmlName, boolean content,
			boolean link) {
		ArrayList<DIYItem> items = new ArrayList<DIYItem>();
		// getIdentifier gives 0 when no xml resource has this name, so the method returns an empty
		// list instead of throwing.
		int id = context.getResources().getIdentifier(xmlName, "xml", context.getPackageName());
		if (id == 0) {
			return items;
		}
		XmlResourceParser parser = context.getResources().getXml(id);
		try {
			DIYItem item = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					if (parser.getName().equals(itemTag)) {
						boolean isLink = "true".equals(parser.getAttributeValue(null, "link"));
						item = null;
						// Link items are kept only when link is true and the others only when
						// content is true; a skipped item leaves item null, so its topics are
						// ignored.
						if (isLink ? link : content) {
							item = new DIYItem();
							item.typeString = parser.getAttributeValue(null, "type");
							// show defaults to true and only the exact string "false" turns it
							// off, so a missing attribute shows the item.
							item.show = !"false".equals(parser.getAttributeValue(null, "show"));
							items.add(item);
						}
					} else if (parser.getName().equals("topic") && item != null) {
						String rss = parser.getAttributeValue(null, "rss");
						// Each topic takes the item's type as its typeid; rss is "false" only for
						// an exact "false" and "true" otherwise, including when the attribute is
						// absent.
						item.topics.add(new Topic(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null,
								"title"), parser.getAttributeValue(null, "link"), item.typeString, "false".equals(rss) ? "false"
								: "true"));
					}
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals(itemTag)) {
					item = null;
				}
			}
		} catch (Exception e) {
			// A parse error stops the walk but keeps the items already read, and the finally block
			// still closes the parser.
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return items;
	}

	public String getTypeString() { return typeString; }
	public boolean isShow() { return show; }
	public ArrayList<Topic> getTopics() { return topics; }
}
