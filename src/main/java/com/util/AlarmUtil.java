/*
 * Translates alarm codes, carried as four-digit strings, into localized text drawn from the app's
 * string resources through the shared application context. getAlarmString resolves one code by
 * testing it against every constant in turn. If nothing matches, it returns a generic message that
 * embeds the raw code. getAlarmList returns the same codes in declaration order. getAlarmInfoList
 * returns ready-made descriptions in an order of its own, so the two lists are not index-aligned
 * and cannot be paired by position. Adding a code means adding the constant, an alarm_ resource of
 * the same digits, a branch in the lookup chain and, where wanted, entries in both lists.
 */
package com.util;

import android.content.Context;

import com.MaApplication;
import com.jalrino.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state, since every member is static. Each call reads the resources again rather than
 * keeping text from an earlier call.
 */
public class AlarmUtil {
	/**
	 * Codes are compared as exact strings, so padding, spaces or a different digit count never
	 * match: "1100" matches, while "01100" or "1100 " falls through to the unknown-code message.
	 */
	public static final String ALARM_1100 = "1100";
	public static final String ALARM_1101 = "1101";
	public static final String ALARM_1110 = "1110";
	public static final String ALARM_1113 = "1113";
	public static final String ALARM_1120 = "1120";
	public static final String ALARM_1121 = "1121";
	public static final String ALARM_1131 = "1131";
	public static final String ALARM_1132 = "1132";
	public static final String ALARM_1133 = "1133";
	public static final String ALARM_1134 = "1134";
	public static final String ALARM_1137 = "1137";
	public static final String ALARM_1151 = "1151";
	public static final String ALARM_1154 = "1154";
	public static final String ALARM_1300 = "1300";
	public static final String ALARM_1301 = "1301";
	public static final String ALARM_1302 = "1302";
	public static final String ALARM_1306 = "1306";
	public static final String ALARM_1321 = "1321";
	public static final String ALARM_1350 = "1350";
	public static final String ALARM_1351 = "1351";
	public static final String ALARM_1370 = "1370";
	public static final String ALARM_1381 = "1381";
	public static final String ALARM_1384 = "1384";
	public static final String ALARM_1401 = "1401";
	public static final String ALARM_1406 = "1406";
	public static final String ALARM_1455 = "1455";
	public static final String ALARM_1570 = "1570";
	public static final String ALARM_1601 = "1601";
	public static final String ALARM_1602 = "1602";

	public static final String ALARM_1901 = "1901";
	public static final String ALARM_1916 = "1916";

	/**
	 * Several codes here share their last three digits with one above, such as 3131 and 1131. Each
	 * still has its own resource and its own branch, so the two are resolved independently and
	 * changing one leaves the other untouched.
	 */
	public static final String ALARM_3100 = "3100";
	public static final String ALARM_3110 = "3110";
	public static final String ALARM_3120 = "3120";
	public static final String ALARM_3131 = "3131";
	public static final String ALARM_3132 = "3132";
	public static final String ALARM_3133 = "3133";
	public static final String ALARM_3134 = "3134";
	public static final String ALARM_3137 = "3137";

	public static final String ALARM_3301 = "3301";
	public static final String ALARM_3302 = "3302";
	public static final String ALARM_3321 = "3321";
	public static final String ALARM_3350 = "3350";
	public static final String ALARM_3351 = "3351";
	public static final String ALARM_3370 = "3370";
	public static final String ALARM_3381 = "3381";
	public static final String ALARM_3384 = "3384";
	public static final String ALARM_3401 = "3401";
	public static final String ALARM_3441 = "3441";

	public static final String ALARM_3570 = "3570";
	public static final String ALARM_3901 = "3901";
	public static final String ALARM_3994 = "3994";
	public static final String ALARM_3995 = "3995";
	public static final String ALARM_6666 = "6666";

	/**
	 * The order of the constants in this file is the order getAlarmList reproduces. When a code is
	 * added here, the list there must be extended by hand to stay in step.
	 */
	public static final String ALARM_9984 = "9984";
	public static final String ALARM_9988 = "9988";
	public static final String ALARM_9991 = "9991";
	public static final String ALARM_9994 = "9994";
	public static final String ALARM_9995 = "9995";
	public static final String ALARM_9996 = "9996";
	public static final String ALARM_9997 = "9997";
	public static final String ALARM_9999 = "9999";

	/**
	 * Returns the localized text for one code by walking an if-else chain of equals tests, one
	 * branch per constant, so the number of comparisons grows with the code's position in the
	 * chain. equals is called on the constant rather than on the argument, so a null code does not
	 * throw here; it matches nothing and reaches the fallback branch.
	 */
	public static String getAlarmString(String strCmdCode) {
		// Every branch below assigns this variable, so the empty initial value is never what the
		// method returns.
		String strCmdResult = "";
		// The context is fetched once and reused by whichever branch matches, rather than being
		// looked up per comparison.
		Context context = MaApplication.getContext();
		if (ALARM_1100.equals(strCmdCode)) {
			// Each branch reads exactly one resource whose name repeats the code's digits after
			// alarm_. A new constant therefore needs a string resource following the same naming
			// before its branch can compile.
			strCmdResult = context.getString(R.string.alarm_1100);
		} else if (ALARM_1101.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1101);
		} else if (ALARM_1110.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1110);
		} else if (ALARM_1113.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1113);
		} else if (ALARM_1120.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1120);
		} else if (ALARM_1121.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1121);
		} else if (ALARM_1131.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1131);
		} else if (ALARM_1132.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1132);
		} else if (ALARM_1133.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1133);
		} else if (ALARM_1134.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1134);
		} else if (ALARM_1137.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1137);
		} else if (ALARM_1151.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1151);
		} else if (ALARM_1154.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1154);
		} else if (ALARM_1300.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1300);
		} else if (ALARM_1301.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1301);
		} else if (ALARM_1302.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1302);
		} else if (ALARM_1306.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1306);
		} else if (ALARM_1321.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1321);
		} else if (ALARM_1350.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1350);
		} else if (ALARM_1351.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1351);
		} else if (ALARM_1370.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1370);
		} else if (ALARM_1381.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1381);
		} else if (ALARM_1384.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1384);
		} else if (ALARM_1401.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1401);
		} else if (ALARM_1406.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1406);
		} else if (ALARM_1455.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1455);
		} else if (ALARM_1570.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1570);
		} else if (ALARM_1601.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1601);
		} else if (ALARM_1602.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1602);
		} else if (ALARM_1901.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1901);
		} else if (ALARM_1916.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_1916);
		} else if (ALARM_3100.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3100);
		} else if (ALARM_3110.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3110);
		} else if (ALARM_3120.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3120);
		} else if (ALARM_3131.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3131);
		} else if (ALARM_3132.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3132);
		} else if (ALARM_3133.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3133);
		} else if (ALARM_3134.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3134);
		} else if (ALARM_3137.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3137);
		} else if (ALARM_3301.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3301);
		} else if (ALARM_3302.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3302);
		} else if (ALARM_3321.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3321);
		} else if (ALARM_3350.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3350);
		} else if (ALARM_3351.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3351);
		} else if (ALARM_3370.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3370);
		} else if (ALARM_3381.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3381);
		} else if (ALARM_3384.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3384);
		} else if (ALARM_3401.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3401);
		} else if (ALARM_3441.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3441);
		} else if (ALARM_3570.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3570);
		} else if (ALARM_3901.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3901);
		} else if (ALARM_3994.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3994);
		} else if (ALARM_3995.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_3995);
		} else if (ALARM_6666.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_6666);
		} else if (ALARM_9984.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_9984);
		} else if (ALARM_9988.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_9988);
		} else if (ALARM_9991.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_9991);
		} else if (ALARM_9994.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_9994);
		} else if (ALARM_9995.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_9995);
		} else if (ALARM_9996.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_9996);
		} else if (ALARM_9997.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_9997);
		} else if (ALARM_9999.equals(strCmdCode)) {
			strCmdResult = context.getString(R.string.alarm_9999);
		} else {
			strCmdResult = context.getString(R.string.alarm_wrong) + "("
					+ strCmdCode + ")";
		}

		return strCmdResult;
	}

	/**
	 * Builds a new mutable list on every call containing all 62 codes in declaration order. A
	 * caller may add to or remove from the returned list without affecting later calls or the
	 * constants themselves.
	 */
	public static List<String> getAlarmList() {
		List<String> listAlarm = new ArrayList<String>();
		listAlarm.add(ALARM_1100);
		listAlarm.add(ALARM_1101);
		listAlarm.add(ALARM_1110);
		listAlarm.add(ALARM_1113);
		listAlarm.add(ALARM_1120);
		listAlarm.add(ALARM_1121);
		listAlarm.add(ALARM_1131);
		listAlarm.add(ALARM_1132);
		listAlarm.add(ALARM_1133);
		listAlarm.add(ALARM_1134);
		listAlarm.add(ALARM_1137);
		listAlarm.add(ALARM_1151);
		listAlarm.add(ALARM_1154);
		listAlarm.add(ALARM_1300);
		listAlarm.add(ALARM_1301);
		listAlarm.add(ALARM_1302);
		listAlarm.add(ALARM_1306);
		listAlarm.add(ALARM_1321);
		listAlarm.add(ALARM_1350);
		listAlarm.add(ALARM_1351);
		listAlarm.add(ALARM_1370);
		listAlarm.add(ALARM_1381);
		listAlarm.add(ALARM_1384);
		listAlarm.add(ALARM_1401);
		listAlarm.add(ALARM_1406);
		listAlarm.add(ALARM_1455);
		listAlarm.add(ALARM_1570);
		listAlarm.add(ALARM_1601);
		listAlarm.add(ALARM_1602);
		listAlarm.add(ALARM_1901);
		listAlarm.add(ALARM_1916);
		listAlarm.add(ALARM_3100);
		listAlarm.add(ALARM_3110);
		listAlarm.add(ALARM_3120);
		listAlarm.add(ALARM_3131);
		listAlarm.add(ALARM_3132);
		listAlarm.add(ALARM_3133);
		listAlarm.add(ALARM_3134);
		listAlarm.add(ALARM_3137);
		listAlarm.add(ALARM_3301);
		listAlarm.add(ALARM_3302);
		listAlarm.add(ALARM_3321);
		listAlarm.add(ALARM_3350);
		listAlarm.add(ALARM_3351);
		listAlarm.add(ALARM_3370);
		listAlarm.add(ALARM_3381);
		listAlarm.add(ALARM_3384);
		listAlarm.add(ALARM_3401);
		listAlarm.add(ALARM_3441);
		listAlarm.add(ALARM_3570);
		listAlarm.add(ALARM_3901);
		listAlarm.add(ALARM_3994);
		listAlarm.add(ALARM_3995);
		listAlarm.add(ALARM_6666);
		listAlarm.add(ALARM_9984);
		listAlarm.add(ALARM_9988);
		listAlarm.add(ALARM_9991);
		listAlarm.add(ALARM_9994);
		listAlarm.add(ALARM_9995);
		listAlarm.add(ALARM_9996);
		listAlarm.add(ALARM_9997);
		listAlarm.add(ALARM_9999);

		return listAlarm;
	}

	/**
	 * Builds, on each call, a fresh list of 45 localized descriptions in a display order that
	 * differs from both the constant declarations and getAlarmList. Not every code appears; for
	 * example, 1101, 1113, 3100, 6666 and all the 9xxx codes have no entry. Because entries are
	 * plain text, an index into this list cannot be mapped back to a code through getAlarmList;
	 * position has meaning only to code that reads this list in the same order.
	 */
	public static List<String> getAlarmInfoList() {
		Context context = MaApplication.getContext();
		List<String> listAlarm = new ArrayList<String>();
		// The first two entries come from the same resource, the second with " 2" appended, giving
		// two distinct labels from one string. Removing or reordering either shifts every later
		// index by one.
		listAlarm.add(context.getString(R.string.alarm_1134));
		listAlarm.add(context.getString(R.string.alarm_1134) + " 2");
		listAlarm.add(context.getString(R.string.alarm_1131));
		listAlarm.add(context.getString(R.string.alarm_1132));
		listAlarm.add(context.getString(R.string.alarm_1120));
		listAlarm.add(context.getString(R.string.alarm_1133));
		listAlarm.add(context.getString(R.string.alarm_1110));
		listAlarm.add(context.getString(R.string.alarm_1154));
		listAlarm.add(context.getString(R.string.alarm_1100));
		listAlarm.add(context.getString(R.string.alarm_1137));
		listAlarm.add(context.getString(R.string.alarm_3401));
		listAlarm.add(context.getString(R.string.alarm_1401));
		listAlarm.add(context.getString(R.string.alarm_3441));
		listAlarm.add(context.getString(R.string.alarm_1302));
		listAlarm.add(context.getString(R.string.alarm_1301));
		listAlarm.add(context.getString(R.string.alarm_3301));
		listAlarm.add(context.getString(R.string.alarm_1406));
		listAlarm.add(context.getString(R.string.alarm_1384));
		listAlarm.add(context.getString(R.string.alarm_3384));
		listAlarm.add(context.getString(R.string.alarm_1381));
		listAlarm.add(context.getString(R.string.alarm_1306));
		listAlarm.add(context.getString(R.string.alarm_1455));
		listAlarm.add(context.getString(R.string.alarm_1602));
		listAlarm.add(context.getString(R.string.alarm_1570));
		listAlarm.add(context.getString(R.string.alarm_3302));
		listAlarm.add(context.getString(R.string.alarm_1350));
		listAlarm.add(context.getString(R.string.alarm_3570));
		listAlarm.add(context.getString(R.string.alarm_3350));
		listAlarm.add(context.getString(R.string.alarm_1370));
		listAlarm.add(context.getString(R.string.alarm_3370));
		listAlarm.add(context.getString(R.string.alarm_1321));
		listAlarm.add(context.getString(R.string.alarm_3321));
		listAlarm.add(context.getString(R.string.alarm_1121));
		listAlarm.add(context.getString(R.string.alarm_3134));
		listAlarm.add(context.getString(R.string.alarm_3131));
		listAlarm.add(context.getString(R.string.alarm_3132));
		// This entry, and those for alarm_3122 and alarm_1532 below, read resources that have no
		// matching constant. getAlarmString therefore never returns their text; they appear only
		// in this list.
		listAlarm.add(context.getString(R.string.alarm_3130));
		listAlarm.add(context.getString(R.string.alarm_3133));
		listAlarm.add(context.getString(R.string.alarm_3110));
		listAlarm.add(context.getString(R.string.alarm_3122));
		listAlarm.add(context.getString(R.string.alarm_3137));
		listAlarm.add(context.getString(R.string.alarm_3381));
		listAlarm.add(context.getString(R.string.alarm_1351));
		listAlarm.add(context.getString(R.string.alarm_3351));
		listAlarm.add(context.getString(R.string.alarm_1532));

		// No lookup by code happens here, so moving an entry changes only its display position and
		// not any code-to-text mapping used elsewhere in this class.
		return listAlarm;
	}

}
