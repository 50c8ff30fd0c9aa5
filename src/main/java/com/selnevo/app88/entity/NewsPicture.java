/*
 * Holds one saved picture as three strings, set once in the constructor and read through getters,
 * with no parsing or checks.
 */
package com.selnevo.app88.entity;

/**
 * 收藏的文章图片，picId为“文章id_图片位置”
 */
public class NewsPicture {

	String picId;
	String picUrl;
	String picDesc;

	public NewsPicture(String picId, String picUrl, String picDesc) {
		this.picId = picId;
		this.picUrl = picUrl;
		this.picDesc = picDesc;
	}

	public String getPicId() { return picId; }
	public String getPicUrl() { return picUrl; }
	public String getPicDesc() { return picDesc; }
}
