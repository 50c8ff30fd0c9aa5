/*
 * Holds an article body as an ordered list of blocks plus the id and t copied from its MNew. The
 * list starts empty and is filled in place through the getter, so it is never null.
 */
package com.selnevo.app88.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MNewContent implements Serializable {

	private static final long serialVersionUID = 1L;

	String id;
	String t;
	ArrayList<MNewContentItem> contentsArrayList = new ArrayList<MNewContentItem>();

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getT() { return t; }
	public void setT(String t) { this.t = t; }

	public ArrayList<MNewContentItem> getContentsArrayList() {
		return contentsArrayList;
	}
}
