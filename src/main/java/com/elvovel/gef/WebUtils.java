package com.elvovel.gef;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * Escaping, request parameter and time formatting helpers for the editor pages.
 */
public class WebUtils {

	/** Shared by the request threads, so formatting and parsing are synchronized. */
	public static final SimpleDateFormat dateParser_Simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
		private static final long serialVersionUID = 1L;

		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, java.text.FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}

		@Override
		public synchronized Date parse(String text, java.text.ParsePosition pos) {
			return super.parse(text, pos);
		}
	};

	/**
	 * An absent parameter is false. A parameter given without a value ("?json") answers
	 * valueIfEmpty; otherwise "true", "1", "on" and "yes" (any case) are true.
	 */
	public static boolean getBoolParam(HttpServletRequest request, String name, boolean valueIfEmpty) {
		String value = request.getParameter(name);
		if (value == null)
			return false;
		value = value.trim();
		if (value.isEmpty())
			return valueIfEmpty;
		return value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("on") || value.equalsIgnoreCase("yes");
	}

	public static String htmlSafe(String text) {
		if (text == null)
			return "";
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&#34;");
	}

	public static String textToHtml(String text) {
		return htmlSafe(text);
	}

	/**
	 * Safe inside a quoted javascript string literal, and inside an html attribute: quotes and
	 * angle brackets become \x escapes, line breaks \n and \r.
	 */
	public static String jsSafe(String text) {
		if (text == null)
			return "";
		return text.replace("\\", "\\\\").replace("'", "\\x27").replace("\"", "\\x22")
				.replace("<", "\\x3C").replace(">", "\\x3E").replace("\r", "\\r").replace("\n", "\\n");
	}

	public static String encode(String text) {
		if (text == null)
			return "";
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The distance between the date and now in its largest unit, such as "45s", "12m", "3h", "5d".
	 */
	public static String getTimePassedShortString(Date date) {
		long seconds = Math.abs(System.currentTimeMillis() - date.getTime()) / 1000;
		if (seconds < 60)
			return seconds + "s";
		if (seconds < 3600)
			return (seconds / 60) + "m";
		if (seconds < 86400)
			return (seconds / 3600) + "h";
		return (seconds / 86400) + "d";
	}

	/**
	 * For example 90061 seconds gives "1d 1h 1m 1s"; zero units are left out and 0 gives "0s".
	 */
	public static String SecondsToStandardShortString(long seconds) {
		if (seconds == 0)
			return "0s";
		java.util.List<String> parts = new java.util.ArrayList<>();
		long s = Math.abs(seconds);
		long[] sizes = {86400, 3600, 60, 1};
		String[] units = {"d", "h", "m", "s"};
		for (int i = 0; i < sizes.length; i++) {
			if (s / sizes[i] > 0)
				parts.add((s / sizes[i]) + units[i]);
			s %= sizes[i];
		}
		return (seconds < 0 ? "-" : "") + String.join(" ", parts);
	}
}
