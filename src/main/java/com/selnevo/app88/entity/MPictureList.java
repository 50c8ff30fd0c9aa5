/*
 * Reads a JSON array of pictures into two parallel lists, built from each element's url and n, so
 * index i in both lists describes the same picture.
 */
package com.selnevo.app88.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 一个图集里的图片地址和说明
 */
public class MPictureList {

	ArrayList<String> picUrls = new ArrayList<String>();
	ArrayList<String> picDescs = new ArrayList<String>();

	public static MPictureList parseMPictureList(byte[] bs) {
		MPictureList mPictureList = new MPictureList();
		try {
			JSONArray array = new JSONArray(new String(bs, "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// Both adds run for every element, keeping the lists the same length; a null from
				// opt is stored as a null entry rather than skipped.
				mPictureList.picUrls.add(MNew.opt(o, "url"));
				mPictureList.picDescs.add(MNew.opt(o, "n"));
			}
		} catch (Exception e) {
			// Replacing the partly filled instance leaves both lists empty and still aligned.
			mPictureList = new MPictureList();
		}
		return mPictureList;
	}

	public ArrayList<String> getPicUrls() { return picUrls; }
	public ArrayList<String> getPicDescs() { return picDescs; }
}
