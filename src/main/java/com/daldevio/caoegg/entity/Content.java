/*
 * Plain data holder for one list entry, with getters and setters only and no checks, so any field
 * may be null. The date can be set but not read back.
 */
package com.daldevio.caoegg.entity;

public class Content {
	private int id;
	private String date;
	private String title;
	/**
	 * Null when the entry has no picture; the row tests store such rows and expect them to be
	 * shared as text.
	 */
	private String picurl;
	private String contents;
	private String author;
	/**
	 * The tests write this value into the md5key column as each row's own key.
	 */
	private String md5key;
	private String pinglun;
	private String pinglunurl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getMd5key() {
		return md5key;
	}

	public void setMd5key(String md5key) {
		this.md5key = md5key;
	}

	public String getPinglun() {
		return pinglun;
	}

	public void setPinglun(String pinglun) {
		this.pinglun = pinglun;
	}

	public String getPinglunurl() {
		return pinglunurl;
	}

	public void setPinglunurl(String pinglunurl) {
		this.pinglunurl = pinglunurl;
	}
}
