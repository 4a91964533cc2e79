package com.selratix.weijian.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具。
 * 服务器与本地保存的时间为 "yyyy-MM-dd HH:mm:ss"，日期（Day）为 "yyyyMMdd"。
 */
public class TimeUtil {

	public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	public static final String DAY = "yyyyMMdd";

	private static SimpleDateFormat format(String pattern) {
		// A new formatter on every call, because SimpleDateFormat instances are not thread-safe.
		// Locale.CHINA is fixed regardless of the device locale.
		return new SimpleDateFormat(pattern, Locale.CHINA);
	}

	/** 毫秒时间 -> "yyyy-MM-dd HH:mm:ss" */
	public static String formatTime(long time) {
		return format(DATE_TIME).format(new Date(time));
	}

	/** "yyyy-MM-dd HH:mm:ss" -> Date，无法解析时为 null */
	public static Date formatTimeToDate(String time) {
		if (time == null) {
			return null;
		}
		try {
			return format(DATE_TIME).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/** "yyyy-MM-dd HH:mm:ss" -> 毫秒，无法解析时为 0 */
	public static long formatTimeToLong(String time) {
		Date date = formatTimeToDate(time);
		// 0 also stands for failure, so an unparsable time and the epoch look the same.
		return date == null ? 0 : date.getTime();
	}

	/** 把保存的时间改写成另一种格式，无法解析时原样返回 */
	private static String reformat(String time, String pattern) {
		Date date = formatTimeToDate(time);
		return date == null ? time : format(pattern).format(date);
	}

	/** 地图信息窗的时间：今天 "HH:mm"，其他日子 "MM-dd HH:mm" */
	public static String mapWindowFormatDateTime(String time) {
		Date date = formatTimeToDate(time);
		if (date == null) {
			return time;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// "Today" uses the device's current date in the default time zone.
		return format(dayIsToDay(dayToString(cal)) ? "HH:mm" : "MM-dd HH:mm").format(date);
	}

	/** 消息列表的时间："MM-dd HH:mm" */
	public static String msgFormatDateTime(String time) {
		return reformat(time, "MM-dd HH:mm");
	}

	/** 简短的日期时间："yyyy-MM-dd HH:mm" */
	public static String simple1TimeToString(String time) {
		return reformat(time, "yyyy-MM-dd HH:mm");
	}

	/** 足迹列表的时间："HH:mm" */
	public static String traceTimeFormatTime(String time) {
		return reformat(time, "HH:mm");
	}

	/** 轨迹的时间："HH:mm" */
	public static String trackTime(String time) {
		return reformat(time, "HH:mm");
	}

	/** 两个时间之间的停留时长，如 "1小时5分钟"、"20分钟" */
	public static String calculateUCTime(String ctime, String utime) {
		long minutes = minutesBetween(ctime, utime);
		if (minutes >= 60) {
			// Example: 65 minutes gives "1小时5分钟". Under 60 minutes, only minutes are shown.
			return (minutes / 60) + "小时" + (minutes % 60) + "分钟";
		}
		return minutes + "分钟";
	}

	/** 停留时长对应的连线高度（dip）：30 起，每 10 分钟加 1，最多 150 */
	public static int calculateUCTimeScale(String ctime, String utime) {
		// Example: 45 minutes gives 34, and 1200 minutes gives 30+120, capped to 150.
		return (int) Math.min(150, 30 + minutesBetween(ctime, utime) / 10);
	}

	private static long minutesBetween(String ctime, String utime) {
		long diff = formatTimeToLong(utime) - formatTimeToLong(ctime);
		// A reversed or equal pair gives 0 minutes. Partial minutes are truncated.
		return diff > 0 ? diff / 60000 : 0;
	}

	/** Calendar -> "yyyyMMdd"（请求与保存用的日期） */
	public static String dayToString(Calendar day) {
		return format(DAY).format(day.getTime());
	}

	/** "yyyyMMdd" 是否为今天 */
	public static boolean dayIsToDay(String day) {
		return dayToString(Calendar.getInstance()).equals(day);
	}

	/** 标题上的日期："MM月dd日" */
	public static String formatTraceDay(Calendar day) {
		return format("MM月dd日").format(day.getTime());
	}

	/** 前一天（新对象，不改动参数） */
	public static Calendar proCalendar(Calendar day) {
		Calendar cal = (Calendar) day.clone();
		// add() rolls across month and year ends. Example: March 1 gives the last day of February.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return cal;
	}

	/** 后一天（新对象，不改动参数） */
	public static Calendar nextCalendar(Calendar day) {
		Calendar cal = (Calendar) day.clone();
		cal.add(Calendar.DAY_OF_MONTH, 1);
		return cal;
	}

	/** 下拉刷新的上次更新时间："MM-dd HH:mm" */
	public static String refreshLastTimeLabel(Date date) {
		return format("MM-dd HH:mm").format(date);
	}

	/** 被挤下线的时间："HH:mm" */
	public static String loginErrorTime(long time) {
		return format("HH:mm").format(new Date(time));
	}
}
