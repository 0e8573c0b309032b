/*
 * Holds one name and one text as plain strings; the comment list's adapter items are read back
 * through these getters.
 */
package com.daldevio.caoegg.entity;

public class Comment {
	private String content;
	private String name;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
