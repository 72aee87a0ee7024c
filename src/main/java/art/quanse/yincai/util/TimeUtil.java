/*
 * Static helpers that read date strings against the device's current time. One tells whether a
 * full timestamp is still in the future, one turns a day-precision date into a relative Chinese
 * label, and one names the weekday. Each method builds its own SimpleDateFormat, so no formatter
 * instance is shared between calls.
 */
package art.quanse.yincai.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	/**
	 * Returns true only when time1, read as yyyy-MM-dd HH:mm:ss, is strictly later than now to the
	 * millisecond; an equal or earlier instant, or any parse failure, gives false.
	 */
	public static boolean timeCompare(String time1) {//时间比较
        boolean isAgree=false;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            //获取当前时间
            Date date1 = new Date();
            //获取比较时间time
            Date date2 = formatter.parse(time1);
            //比较
            if (date2.getTime() < date1.getTime()) {
                isAgree=false;
            } else if (date2.getTime() == date1.getTime()) {
                isAgree=false;
            } else if (date2.getTime() > date1.getTime()) {
                isAgree=true;
            }
        } catch (Exception exception) {
        }
        return isAgree;
    }
	public static String getTimeText(String time) {
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
		String newDate = sdf.format(d);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null, date1 = null;
		try {
			// Both values are parsed with the date-only pattern, and parse ignores text after the
			// date, so the current time drops to today's midnight and the difference counts whole
			// days.
			date = simpleDateFormat.parse(time);
			date1=simpleDateFormat.parse(newDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long minute=60*1000;
		long hour=60*minute;
		long day=24*hour;
		// Months are a fixed 31 days and years 372 days: 40 days back gives 40/31 = 1, "1个月前", and
		// 400 days back gives 400/372 = 1, "1年前".
		long month=31*day;
		long year=12*month;
		// An unparsable time leaves date null, so the result is null.
		if(date == null) return null;
		long diff;
		if(date1.getTime()>date.getTime()){
			diff = date1.getTime() - date.getTime();
			long r = 0;
			if (diff >= year) {
				r = (diff / year);
				return r + "年前";
			}
			if (diff >= month) {
				r = (diff / month);
				return r + "个月前";
			}
			if (diff >= day) {
				r = (diff / day);
				if(r==1){return "昨天";}
				return r + "天前";
			}
			return "今天";
		}else{
			diff = date.getTime() - date1.getTime();
			long r = 0;
			if (diff >= year) {
				r = (diff / year);
				return r + "年后";
			}
			if (diff >= month) {
				r = (diff / month);
				return r + "个月后";
			}
			if (diff >= day) {
				r = (diff / day);
				if(r==1){return "明天";}
				return r + "天后";
			}
			return "今天";
		}
	}
	public static String getWeek(String time) {
		String Week = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar numbers Sunday 1 through Saturday 7; if parsing failed, the calendar still
		// holds the current instant, so today's weekday is returned.
		int wek = c.get(Calendar.DAY_OF_WEEK);
		if (wek == 1) {
			Week += "周日";
		}
		if (wek == 2) {
			Week += "周一";
		}
		if (wek == 3) {
			Week += "周二";
		}
		if (wek == 4) {
			Week += "周三";
		}
		if (wek == 5) {
			Week += "周四";
		}
		if (wek == 6) {
			Week += "周五";
		}
		if (wek == 7) {
			Week += "周六";
		}
		return Week;
	}
}
