package jp.norleren.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class CommonEdit {
	public CommonEdit() {
		
	}

	public static final String DATE_FORMAT_YYYYMMDD = "yyyy/MM/dd";
	public static final String DATE_FORMAT_YYYYMMDDHHMMSS = "yyyyMMddHHmmss";
	public static final String DATE_FORMAT_YYYYMMDD_HHMM = "yyyy/MM/dd HH:mm";
	public static final String DATE_FORMAT_YYYYMMDD_HHMMSS = "yyyy/MM/dd HH:mm:ss";
	public static final String DATE_FORMAT_HH_mm = "HH:mm";
	public static final String DATE_FORMAT_HH_mm_ss = "HH:mm:ss";
	/**
	 * One generator is shared by every getRandam call.
	 */
	private static Random mRnd = new Random();

	/**
	 * Listのクリア
	 * @param pList
	 */
	public static <T> void clearList(List<T> pList) {
		if (pList == null) {
			return;
		}
		try {
			pList.clear();
		} catch (Exception e) {
		}
	}

	/**
	 * 先頭をREMOVE
	 * @param pList
	 */
	public static <T> void listFirstRemove(List<T> pList) {
		if (pList == null) {
			return;
		}
		Iterator<T> itr = null;
		try {
			itr = pList.iterator();
			if (itr.hasNext()) {
				itr.next();
				// A fixed-size list throws UnsupportedOperationException here. It is swallowed and
				// the list is left unchanged.
				itr.remove();
			}
			if (pList.size() == 0) {
				pList.clear();
			}
		} catch (Exception e) {
		} finally {
			itr = null;
		}
	}

	/**
	 * <p>
	 * int
	 * </p>
	 * @param in
	 * @return 変換後のint
	 */
	public static int convertInt(String in) {
		int iRet = 0;
		if (in == null) {
			return iRet;
		}

		try {
			// Null and unparsable text both map to 0, so a real "0" cannot be told apart from bad
			// input.
			iRet = Integer.parseInt(in);
		} catch (Exception e) {
			iRet = 0;
		}
		return iRet;
	}

	/**
	 * <p>
	 * long
	 * </p>
	 * @param in
	 * @return 変換後のlong
	 */
	public static long convertLong(String in) {
		long iRet = 0;
		if (in == null) {
			return iRet;
		}

		try {
			iRet = Long.parseLong(in);
		} catch (Exception e) {
			iRet = 0;
		}
		return iRet;
	}

	/**
	 * <p>
	 * double
	 * </p>
	 * @param in
	 * @return 変換後のdouble
	 */
	public static double convertDouble(String in) {
		double iRet = 0;
		if (in == null) {
			return iRet;
		}

		try {
			iRet = Double.parseDouble(in);
		} catch (Exception e) {
			iRet = 0;
		}
		return iRet;
	}

	/**
	 * <p>
	 * 乱数
	 * </p>
	 * @param pFrom
	 * @param pMax
	 * @return 変換後のint
	 */
	public static int getRandam(int pFrom, int pMax) {
		int ran = 0;

		// An empty or inverted range returns pFrom without drawing a number.
		if (pFrom == pMax || (pFrom > pMax)) {
			return pFrom;
		}
		try {
			int span = pMax - pFrom;
			// Both ends are inclusive. For pFrom 3 and pMax 5, nextInt(3) yields 0..2, giving
			// 3..5. If the span is Integer.MAX_VALUE or more, span + 1 overflows to zero or below,
			// nextInt throws, and pFrom is returned.
			ran = mRnd.nextInt(span + 1) + pFrom;
		} catch (Exception e) {
			ran = pFrom;
		}
		return ran;
	}

	/**
	 * <p>
	 * 日付をユーザー設定反映
	 * </p>
	 * @param pContext
	 * @param value
	 * @return 変換後日付
	 */
	public static String changeDateFormatForUserFormat(Context pContext, long value) {
		Date date = null;
		StringBuffer result = null;
		DateFormat dateFormat = null;
		date = new Date(value);
		result = new StringBuffer();
		dateFormat = android.text.format.DateFormat.getDateFormat(pContext); // ユーザ設定の日付フォーマットを取得
		// 日付とフォーマットを指定して、1項目を追加（型指定）
		result.append(dateFormat.format(date));
		result.append(" ");
		result.append("(");
		// "E" adds the short weekday name in the default locale after the user's date format, e.g.
		// " (Sun)".
		result.append(android.text.format.DateFormat.format("E", value));
		result.append(")");
		return result.toString();
	}

	/**
	 * <p>
	 * 日付をユーザー設定反映
	 * </p>
	 * @param pContext
	 * @param value
	 * @return 変換後日付
	 */
	public static String changeDateTimeFormatForUserFormat(Context pContext, long value) {
		Date date = null;
		StringBuffer result = null;
		DateFormat dateFormat = null;
		date = new Date(value);
		result = new StringBuffer();
		dateFormat = android.text.format.DateFormat.getDateFormat(pContext); // ユーザ設定の日付フォーマットを取得
		// 日付とフォーマットを指定して、1項目を追加（型指定）
		result.append(dateFormat.format(date));
		result.append(" ");
		result.append("(");
		result.append(android.text.format.DateFormat.format("E", value));
		result.append(")");
		result.append(" ");
		// The same Date is reused, so date and time describe one instant. The time follows the
		// user's 12/24-hour setting.
		dateFormat = android.text.format.DateFormat.getTimeFormat(pContext); // ユーザ設定の時刻フォーマットを取得
		// 時刻とフォーマットを指定して、1項目を追加（型指定）
		result.append(dateFormat.format(date));
		return result.toString();
	}

	/**
	 * <p>
	 * 時刻をユーザー設定反映
	 * </p>
	 * @param pContext
	 * @param value
	 * @return 変換後時刻
	 */
	public static String changeTimeFormatForUserFormat(Context pContext, long value) {
		Date date = null;
		StringBuffer result = null;
		DateFormat dateFormat = null;
		date = new Date(value);
		result = new StringBuffer();
		dateFormat = android.text.format.DateFormat.getTimeFormat(pContext); // ユーザ設定の時刻フォーマットを取得
		// 時刻とフォーマットを指定して、1項目を追加（型指定）
		result.append(dateFormat.format(date));
		return result.toString();
	}

	/**
	 * <p>
	 * 日付を変える（ユーザ設定対応/日付）
	 * </p>
	 * @param pContext
	 * @param pInDate
	 * @return 変換後　日付文字列
	 */
	public static String chageDateFormatForUserFormat(Context pContext, long pInDate) {
		Date date = null;
		StringBuffer result = null;
		DateFormat dateFormat = null;
		date = new Date(pInDate);
		result = new StringBuffer();
		dateFormat = android.text.format.DateFormat.getDateFormat(pContext); // ユーザ設定の日付フォーマットを取得
		result.append(dateFormat.format(date)); // 日付とフォーマットを指定して、1項目を追加（型指定）
		dateFormat = android.text.format.DateFormat.getTimeFormat(pContext); // ユーザ設定の日時フォーマットを取得
		result.append(" ");
		result.append(dateFormat.format(date)); // 日時とフォーマットを指定して、1項目を追加（型指定）
		return result.toString();
	}

	/**
	 * <p>
	 * 日付を変える
	 * </p>
	 * @param in
	 * @param formatStr
	 * @return 変換後　日付文字列
	 */
	public static String changeDateFormat(long in, String formatStr) {
		String ret = "";
		Date date = null;
		try {
			date = new Date(in);
			// An invalid or null pattern throws here and the method returns "".
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
			ret = sdf.format(date);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * <p>
	 * 現在日時の取得
	 * </p>
	 * @return 現在日時
	 */
	public static long todayDateValue() {
		long ret = 0L;
		Date date = null;
		Calendar cal = null;
		try {
			cal = Calendar.getInstance();
			date = cal.getTime();
			ret = date.getTime();
		} catch (Exception e) {
		} finally {
			cal = null;
			date = null;
		}
		return ret;
	}

	/**
	 * 月末日を取得する
	 * @param targetYear
	 * @param targetMonth
	 * @return
	 */
	public static Calendar getGetumatu(int targetYear, int targetMonth) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, targetYear);
		// The month is Calendar's zero-based value: 0 is January, 11 is December. The calendar is
		// lenient by default, so out-of-range months roll into the neighbouring year.
		c.set(Calendar.MONTH, targetMonth);
		// The day is reset to 1 before measuring. Otherwise a current day such as 31 would roll a
		// shorter month forward before getActualMaximum is read.
		c.set(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Follows the month length. For example, month 1 in a leap year gives 29.
		int days = c.getActualMaximum(Calendar.DATE);
		c.set(Calendar.DATE, days);
		return c;
	}

	/**
	 * 月初日を取得する
	 * @param targetYear
	 * @param targetMonth
	 * @return
	 */
	public static Calendar getTukihajime(int targetYear, int targetMonth) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, targetYear);
		c.set(Calendar.MONTH, targetMonth);
		c.set(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// For the Gregorian calendar this is 1, so the result is the first day at midnight.
		int days = c.getActualMinimum(Calendar.DATE);
		c.set(Calendar.DATE, days);
		return c;
	}

	/**
	 * <p>
	 * int 値の取得(pref)
	 * </p>
	 * @param pRContext
	 * @param pKey
	 */
	public synchronized static int getPrefernceIntData(final Context pRContext, String pKey, int pDefValue) {
		int returnVal = 0;
		try {
			SharedPreferences oSharedPref = PreferenceManager.getDefaultSharedPreferences(pRContext);
			returnVal = oSharedPref.getInt(pKey, pDefValue);
		} catch (Exception e) {
			// On failure this returns 0, not pDefValue.
			returnVal = 0;
		} finally {
		}
		return returnVal;
	}

	/**
	 * <p>
	 * string 値の取得(pref)
	 * </p>
	 * @param pRContext
	 * @param pKey
	 * @param pDefValue
	 *            null 可能
	 */
	public synchronized static String getPrefernceStringData(final Context pRContext, String pKey, String pDefValue) {
		String returnVal = null;
		try {
			SharedPreferences oSharedPref = PreferenceManager.getDefaultSharedPreferences(pRContext);
			returnVal = oSharedPref.getString(pKey, pDefValue);
		} catch (Exception e) {
			returnVal = null;
		} finally {
		}
		return returnVal;
	}

	/**
	 * <p>
	 * int 値の設定(pref)
	 * </p>
	 * @param pRContext
	 * @param pKey
	 * @param pValue
	 */
	public synchronized static void setPrefernceData(final Context pRContext, String pKey, int pValue) {
		try {
			SharedPreferences oSharedPref = PreferenceManager.getDefaultSharedPreferences(pRContext);
			SharedPreferences.Editor edt = oSharedPref.edit();
			edt.putInt(pKey, pValue);
			// commit writes synchronously. Its boolean result is ignored and exceptions are
			// swallowed, so callers get no sign that a save failed.
			edt.commit();
		} catch (Exception e) {
		} finally {
		}
	}

	/**
	 * <p>
	 * string 値の設定(pref)
	 * </p>
	 * @param pRContext
	 * @param pKey
	 * @param pValue
	 */
	public synchronized static void setPrefernceData(final Context pRContext, String pKey, String pValue) {
		try {
			SharedPreferences oSharedPref = PreferenceManager.getDefaultSharedPreferences(pRContext);
			SharedPreferences.Editor edt = oSharedPref.edit();
			edt.putString(pKey, pValue);
			edt.commit();
		} catch (Exception e) {
		} finally {
		}
	}

}
