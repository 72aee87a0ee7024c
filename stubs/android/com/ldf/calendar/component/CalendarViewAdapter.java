/*
 * Stand-in for SuperCalendar (com.ldf.calendar), a month calendar view not served on Maven
 * Central. Feeds a MonthPager with month grids. Three Calendar pages are reused: the page at
 * position p is pagers[p % 3] and shows the month (p - seed position) months from the seed date.
 * It keeps the selected day (the last tapped, at first today) and the marks (day key
 * CalendarDate.toString() -> mark value) the day cells show.
 */
package com.ldf.calendar.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.DayView;
import com.ldf.calendar.view.MonthPager;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarViewAdapter extends PagerAdapter {

    private static final int PAGES = 3;

    private final ArrayList<Calendar> calendars = new ArrayList<>();
    /** The pager position each page shows, or -1 while it is not in the pager. */
    private final int[] positions = new int[PAGES];
    private final HashMap<String, String> markData = new HashMap<>();
    private CalendarDate seedDate = new CalendarDate();
    private int seedPosition = MonthPager.CURRENT_DAY_INDEX;
    private int currentPosition = MonthPager.CURRENT_DAY_INDEX;
    private CalendarDate selectedDate = new CalendarDate();
    private OnCalendarTypeChanged onCalendarTypeChangedListener;

    public interface OnCalendarTypeChanged {
        void onCalendarTypeChanged(CalendarAttr.CalendarType type);
    }

    /** dayView is the model every day cell is copied from. */
    public CalendarViewAdapter(Context context, final OnSelectDateListener onSelectDateListener,
                               CalendarAttr.WeekArrayType weekArrayType, DayView dayView) {
        OnSelectDateListener selecting = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                selectedDate = date;
                refreshPages();
                onSelectDateListener.onSelectDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                onSelectDateListener.onSelectOtherMonth(offset);
            }
        };
        for (int i = 0; i < PAGES; i++) {
            calendars.add(new Calendar(context, selecting, weekArrayType, dayView));
            positions[i] = -1;
        }
    }

    /** This stand-in always shows whole months, so the type never changes. */
    public void setOnCalendarTypeChangedListener(OnCalendarTypeChanged listener) {
        this.onCalendarTypeChangedListener = listener;
    }

    public ArrayList<Calendar> getPagers() {
        return calendars;
    }

    /** Replaces the marks and shows them. */
    public void setMarkData(HashMap<String, String> data) {
        markData.clear();
        if (data != null) {
            markData.putAll(data);
        }
        refreshPages();
    }

    /** Redraws the pages. */
    public void notifyDataChanged() {
        refreshPages();
    }

    /** Shows the month of date on the current page and selects date. */
    public void notifyDataChanged(CalendarDate date) {
        selectedDate = date;
        reseed(date);
    }

    /**
     * Shows the month of date on the current page, keeping the selection. The text is not used
     * (the only caller passes "").
     */
    public void notifyDataChanged(CalendarDate date, String text) {
        reseed(date);
    }

    private void reseed(CalendarDate date) {
        seedDate = date;
        seedPosition = currentPosition;
        refreshPages();
    }

    private void refreshPages() {
        for (int i = 0; i < PAGES; i++) {
            if (positions[i] >= 0) {
                calendars.get(i).showMonth(seedFor(positions[i]), selectedDate, markData);
            }
        }
    }

    /** The seed's day in the month (position - seed position) months away, clamped to that month. */
    private CalendarDate seedFor(int position) {
        int offset = position - seedPosition;
        if (offset == 0) {
            return seedDate;
        }
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.clear();
        day.set(seedDate.year, seedDate.month - 1, 1);
        day.add(java.util.Calendar.MONTH, offset);
        int last = day.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        return new CalendarDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH) + 1,
                Math.min(seedDate.day, last));
    }

    @Override
    public int getCount() {
        return MonthPager.CURRENT_DAY_INDEX * 2 + 1;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int index = position % PAGES;
        Calendar calendar = calendars.get(index);
        if (calendar.getParent() != null) {
            ((ViewGroup) calendar.getParent()).removeView(calendar);
        }
        positions[index] = position;
        calendar.showMonth(seedFor(position), selectedDate, markData);
        container.addView(calendar);
        return calendar;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        int index = position % PAGES;
        // The page may already show another position (a jump of more than one page reuses it).
        if (positions[index] == position) {
            container.removeView((View) object);
            positions[index] = -1;
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        currentPosition = position;
    }
}
