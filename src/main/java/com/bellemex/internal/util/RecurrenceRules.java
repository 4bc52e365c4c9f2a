/*
 * Turns a JSON recurrence description into an upper-cased iCalendar RRULE string, mapping weekday
 * numbers 1 to 7, Monday first, to two-letter codes. toRRule reads the frequency, weekday,
 * month-day, month, year-day and expiry fields, writes each non-blank one as a KEY=value; part,
 * and always ends with INTERVAL=1;. The two enums hold integer codes for an event's status and
 * transparency.
 */
package com.bellemex.internal.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class RecurrenceRules {

	private static final String FREQ = "FREQ";

	private static final String BYDAY = "BYDAY";

	private static final String BYMONTHDAY = "BYMONTHDAY";

	private static final String BYYEARDAY = "BYYEARDAY";

	private static final String UNTIL = "UNTIL";

	private static final String BYMONTH = "BYMONTH";

	public static final int MILLISECOND_MINUTE_CONVERTION_UNIT = 1000 * 60;

	private static final Map<Integer, String> dayCodes = new HashMap<Integer, String>();

	public enum EventStatus {
		/**
		 * TENTATIVE and PENDING share code 0.
		 */
		TENTATIVE(0), PENDING(0), CONFIRMED(1), CANCELLED(2);
		private int value;

		private EventStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum EventTransparency {
		OPAQUE(0), TRANSPARENT(1);
		private int value;

		private EventTransparency(int value) {
			this.value = value;
		}
	}

	static {
		dayCodes.put(1, "MO");
		dayCodes.put(2, "TU");
		dayCodes.put(3, "WE");
		dayCodes.put(4, "TH");
		dayCodes.put(5, "FR");
		dayCodes.put(6, "SA");
		dayCodes.put(7, "SU");
	}

	/**
	 * Builds an upper-cased RRULE string from a JSON recurrence description.
	 * 
	 * @param jsonValue
	 * @return RRule, or null for blank or unparsable input
	 */
	public static String toRRule(String jsonValue) {

		boolean isEmpty = StringUtils.isBlank(jsonValue);
		String rule = null;
		try {

			if (!isEmpty) {
				StringBuilder rRuleBuilder = new StringBuilder();

				JSONObject json = new JSONObject(jsonValue);

				// optString gives an empty string for a missing key, so an absent field adds no
				// part.
				String type = !isBlank(json, "frequency") ? "FREQ=" + json.optString("frequency") + ";" : "";

				String dayCodes = toDayCodes(json.optString("daysInWeek"));

				String byDay = dayCodes.length() > 0 ? "BYDAY=" + dayCodes + ";" : "";

				// optString gives a JSON array in its bracketed text form; the brackets are
				// removed, so [1,15] becomes BYMONTHDAY=1,15;.
				String byMonthDay = !isBlank(json, "daysInMonth") ? "BYMONTHDAY=" + json.optString("daysInMonth").replaceAll("[\\[\\]]", "") + ";" : "";

				String byMonth = !isBlank(json, "monthsInYear") ? "BYMONTH=" + json.optString("monthsInYear").replaceAll("[\\[\\]]", "") + ";" : "";

				String byYearDay = !isBlank(json, "daysInYear") ? "BYYEARDAY=" + json.optString("daysInYear").replaceAll("[\\[\\]]", "") + ";" : "";

				// Drops everything from the first '+' on, removes dashes, commas and colons and
				// appends seconds, so YYYY-MM-DDTHH:MM+ZZ becomes YYYYMMDDTHHMM00.
				String until = !isBlank(json, "expires") ? "UNTIL=" + json.optString("expires").split("[+]")[0].replaceAll("[-,:]", "") + "00;" : "";

				String interval = "INTERVAL=1;";

				rRuleBuilder.append(type).append(byDay).append(byMonthDay).append(byMonth).append(byYearDay).append(until).append(interval);

				// Upper-casing turns a lower-case frequency such as weekly into WEEKLY.
				rule = rRuleBuilder.toString().toUpperCase();

			}
		} catch (Exception ex) {
		}

		// Stays null for blank input and whenever a step throws, for example on malformed JSON or
		// a non-numeric weekday.
		return rule;
	}

	public static boolean isBlank(JSONObject json, String key) {

		return StringUtils.isBlank(json.optString(key));

	}

	/**
	 * Turns a bracketed, comma-separated list of weekday numbers into comma-separated day codes;
	 * blank input gives an empty string.
	 */
	public static String toDayCodes(String jsonDaysInWeek) {

		StringBuilder daysInWeekBuilder = new StringBuilder();

		if (!StringUtils.isBlank(jsonDaysInWeek)) {
			// Brackets and commas are all delimiters, so "[1,3,5]" splits into 1, 3 and 5 and
			// gives MO,WE,FR.
			StringTokenizer st = new StringTokenizer(jsonDaysInWeek, "[,]");
			while (st.hasMoreTokens()) {

				// parseInt does not trim, so a token such as " 3" throws NumberFormatException,
				// which toRRule's catch turns into a null rule.
				daysInWeekBuilder.append(dayCodes.get(Integer.parseInt(st.nextToken())) + ",");

			}

			// an empty array gives no codes and so no trailing comma to drop
			String dayCodes = daysInWeekBuilder.length() > 0 ? daysInWeekBuilder.substring(0, daysInWeekBuilder.length() - 1) : "";

			return dayCodes;
		} else {
			return daysInWeekBuilder.toString();
		}

	}

}
