/*
 * Holds one picture record; the id and date can be set but only picurl and md5key can be read
 * back, as rows of qsbk_meizi are.
 */
package com.daldevio.caoegg.entity;

public class MeiZi {
	private int id;
	private String picurl;
	private String date;
	private String md5key;

	public void setId(int id) {
		this.id = id;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMd5key() {
		return md5key;
	}

	public void setMd5key(String md5key) {
		this.md5key = md5key;
	}
}
