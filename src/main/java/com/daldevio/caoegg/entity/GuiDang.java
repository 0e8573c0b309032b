/*
 * Pairs a date string with a count; each archive row shows one date and how many rows it holds.
 */
package com.daldevio.caoegg.entity;

public class GuiDang {
	private String date;
	private int count;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
