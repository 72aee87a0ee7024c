/*
 * Stand-in for SuperCalendar (com.ldf.calendar), a month calendar view not served on Maven
 * Central. Settings of the calendar.
 */
package com.ldf.calendar.component;

public class CalendarAttr {

    /** The first day of each week row. */
    public enum WeekArrayType {
        Sunday, Monday
    }

    /** Month grid or single week row; this stand-in always shows the month. */
    public enum CalendarType {
        WEEK, MONTH
    }
}
