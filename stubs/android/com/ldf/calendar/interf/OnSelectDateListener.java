/*
 * Stand-in for SuperCalendar (com.ldf.calendar), a month calendar view not served on Maven
 * Central. Hears taps on day cells.
 */
package com.ldf.calendar.interf;

import com.ldf.calendar.model.CalendarDate;

public interface OnSelectDateListener {

    /** A day was tapped and is now the selected day. */
    void onSelectDate(CalendarDate date);

    /** A day of the previous (-1) or next (1) month was tapped in the grid. */
    void onSelectOtherMonth(int offset);
}
