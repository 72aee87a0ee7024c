/*
 * Two unrelated helpers: dp-to-pixel conversion and a countdown text to a start time.
 */
package art.quanse.yincai.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest, e.g. 3 dp at density 1.5 is 4.5 + 0.5 =
        // 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Time left until startTime ("yyyy-MM-dd HH:mm:ss"), as "X天X小时X分钟"; "已过期" when it is
     * not in the future (or cannot be parsed).
     */
    public static String dateDiff(String startTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long diff;
        try {
            diff = sdf.parse(startTime).getTime() - new Date().getTime();
        } catch (ParseException e) {
            return "已过期";
        }
        if (diff <= 0) {
            return "已过期";
        }
        // Seconds are dropped; e.g. 90,061,000 ms is 1501 minutes, giving day 1, hour 61 / 60 = 1
        // and minute 1, so "1天1小时1分钟". Hours are shown whenever days are, even as 0.
        long minutes = diff / (60 * 1000);
        long day = minutes / (24 * 60);
        long hour = minutes % (24 * 60) / 60;
        long minute = minutes % 60;
        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day).append("天");
        }
        if (day > 0 || hour > 0) {
            sb.append(hour).append("小时");
        }
        sb.append(minute).append("分钟");
        return sb.toString();
    }
}
