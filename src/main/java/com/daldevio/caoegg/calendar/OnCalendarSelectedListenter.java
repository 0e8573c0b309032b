/*
 * Callback that receives the selected date as year, month and day.
 */
package com.daldevio.caoegg.calendar;

public interface OnCalendarSelectedListenter {

	void onSelected(int year, int month, int day);
}
