/*
 * One immutable block of article content: a classe string and the content string, either of which
 * is null when its JSON key is absent.
 */
package com.selnevo.app88.entity;

import java.io.Serializable;

/**
 * 文章的一块：classe为t文字、p图片、v视频
 */
public class MNewContentItem implements Serializable {

	private static final long serialVersionUID = 1L;

	String classe;
	String content;

	public MNewContentItem(String classe, String content) {
		this.classe = classe;
		this.content = content;
	}

	public String getClasse() { return classe; }
	public String getContent() { return content; }
}
