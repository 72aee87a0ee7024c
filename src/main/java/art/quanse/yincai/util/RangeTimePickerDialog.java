/*
 * Clamps the time picker to a lower bound by comparing the hour first and then the minute, and
 * snaps back to the bound when a change goes below it.
 */
package art.quanse.yincai.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * TimePickerDialog that keeps the chosen time at or after the minimum set with setMin.
 */
public class RangeTimePickerDialog extends TimePickerDialog {

    /**
     * -1 means no bound: every hour from 0 to 23 compares at or above it, so nothing is clamped
     * until setMin is called.
     */
    private int minHour = -1;
    private int minMinute = -1;

    public RangeTimePickerDialog(Context context, int themeResId, OnTimeSetListener listener,
                                 int hourOfDay, int minute, boolean is24HourView) {
        super(context, themeResId, listener, hourOfDay, minute, is24HourView);
    }

    public void setMin(int hour, int minute) {
        minHour = hour;
        minMinute = minute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // With a minimum of 9:30, a change to 9:15 fails the minute test and is reset to 9:30,
        // while 10:05 passes because its hour is greater.
        if (hourOfDay < minHour || (hourOfDay == minHour && minute < minMinute)) {
            updateTime(minHour, minMinute);
        } else {
            super.onTimeChanged(view, hourOfDay, minute);
        }
    }
}
