/*
 * Stand-in for SuperCalendar (com.ldf.calendar), a month calendar view not served on Maven
 * Central. One month as a grid of 6 week rows by 7 day cells; the leading and trailing cells
 * hold days of the neighbouring months.
 */
package com.ldf.calendar.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;

import java.util.Map;

public class Calendar extends LinearLayout {

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private final CalendarAttr.WeekArrayType weekArrayType;
    private final OnSelectDateListener onSelectDateListener;
    private final DayView[] cells = new DayView[ROWS * COLUMNS];
    private final CalendarDate[] dates = new CalendarDate[ROWS * COLUMNS];
    private CalendarDate seedDate;

    public Calendar(Context context, OnSelectDateListener onSelectDateListener,
                    CalendarAttr.WeekArrayType weekArrayType, DayView dayRenderer) {
        super(context);
        this.onSelectDateListener = onSelectDateListener;
        this.weekArrayType = weekArrayType;
        setOrientation(VERTICAL);
        for (int row = 0; row < ROWS; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            for (int column = 0; column < COLUMNS; column++) {
                final int index = row * COLUMNS + column;
                DayView cell = dayRenderer.copy();
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCellClick(index);
                    }
                });
                cells[index] = cell;
                line.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    /** The day this page was built around; its year and month are the month shown. */
    public CalendarDate getSeedDate() {
        return seedDate;
    }

    /** Shows the month of seed, with selected highlighted and the days named in marks marked. */
    public void showMonth(CalendarDate seed, CalendarDate selected, Map<String, String> marks) {
        seedDate = seed;
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.clear();
        day.set(seed.year, seed.month - 1, 1);
        int weekday = day.get(java.util.Calendar.DAY_OF_WEEK); // 1 = Sunday
        int lead = weekArrayType == CalendarAttr.WeekArrayType.Monday ? (weekday + 5) % 7 : weekday - 1;
        day.add(java.util.Calendar.DAY_OF_MONTH, -lead);
        for (int i = 0; i < cells.length; i++) {
            CalendarDate date = new CalendarDate(day.get(java.util.Calendar.YEAR),
                    day.get(java.util.Calendar.MONTH) + 1, day.get(java.util.Calendar.DAY_OF_MONTH));
            dates[i] = date;
            boolean inMonth = date.year == seed.year && date.month == seed.month;
            cells[i].refreshContent(date, inMonth, date.equals(selected), marks.get(date.toString()));
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void onCellClick(int index) {
        CalendarDate date = dates[index];
        if (date == null) {
            return;
        }
        if (date.year != seedDate.year || date.month != seedDate.month) {
            boolean before = date.year < seedDate.year
                    || (date.year == seedDate.year && date.month < seedDate.month);
            onSelectDateListener.onSelectOtherMonth(before ? -1 : 1);
        }
        onSelectDateListener.onSelectDate(date);
    }
}
