/*
 * Five enum constants, one for each kind of calendar action.
 */
package com.daldevio.caoegg.calendar;

enum CalendarAction {
	CALENDAR_DEFAULT,
	CALENDAR_NONE,
	CALENDAR_TOUCH,
	CALENDAR_LEFT,
	CALENDAR_RIGHT
}
