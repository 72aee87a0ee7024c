/*
 * Stand-in for SuperCalendar (com.ldf.calendar), a month calendar view not served on Maven
 * Central. A day cell: the app extends it to draw one day from its own layout.
 * The calendar makes every cell of its grids with copy(); the grid sets the cell's size (a sixth
 * of the pager's height by a seventh of its width) and the layout is stretched to fill it.
 */
package com.ldf.calendar.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ldf.calendar.model.CalendarDate;

public abstract class DayView extends FrameLayout {

    protected final int layoutResource;

    public DayView(Context context, int layoutResource) {
        super(context);
        this.layoutResource = layoutResource;
        LayoutInflater.from(context).inflate(layoutResource, this, true);
        // The grid decides a cell's size: the layout fills it.
        getChildAt(0).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows date. inMonth is false for the leading and trailing days of the neighbouring months;
     * mark is the mark map's value for the day, or null.
     */
    public abstract void refreshContent(CalendarDate date, boolean inMonth, boolean selected, String mark);

    /** A new cell like this one. */
    public abstract DayView copy();
}
