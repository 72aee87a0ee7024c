package art.quanse.yincai.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.DayView;

import art.quanse.yincai.R;

/**
 * One day of the timetable calendar, drawn from the given layout (R.layout.custom_day: TextView
 * date, View selected_background, View maker). Today's number is in the accent colour, the
 * selected day shows its background, days of the neighbouring months are grey. The maker dot
 * shows a mark: full for "0" (a day with classes not yet closed), faded for "1" (only closed
 * classes).
 */
public class CustomDayView extends DayView {

    private final TextView dateText;
    private final View selectedBackground;
    private final View marker;
    private final int accent;

    public CustomDayView(Context context, int layoutResource) {
        super(context, layoutResource);
        dateText = (TextView) findViewById(R.id.date);
        selectedBackground = findViewById(R.id.selected_background);
        marker = findViewById(R.id.maker);
        accent = ContextCompat.getColor(context, R.color.colorAccent);
    }

    @Override
    public void refreshContent(CalendarDate date, boolean inMonth, boolean selected, String mark) {
        dateText.setText(String.valueOf(date.day));
        if (!inMonth) {
            dateText.setTextColor(Color.parseColor("#CCCCCC"));
        } else if (date.equals(new CalendarDate())) {
            dateText.setTextColor(accent);
        } else {
            dateText.setTextColor(Color.parseColor("#333333"));
        }
        selectedBackground.setVisibility(selected ? View.VISIBLE : View.GONE);
        if ("0".equals(mark) || "1".equals(mark)) {
            marker.setAlpha("0".equals(mark) ? 1f : 0.35f);
            marker.setVisibility(View.VISIBLE);
        } else {
            marker.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public DayView copy() {
        return new CustomDayView(getContext(), layoutResource);
    }
}
