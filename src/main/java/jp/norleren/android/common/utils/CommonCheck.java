/*
 * Static checks for whether a list or string has content, and whether a string parses as an int,
 * long or double. Each check returns false rather than throwing on null or bad input.
 */
package jp.norleren.android.common.utils;

import java.util.List;

public class CommonCheck {

	/**
	 * Listのチェック
	 * @param list
	 * @return
	 */
	public static <T> boolean checkList(List<T> list) {
		return list == null ? false : list.size() == 0 ? false : true;
	}

	/**
	 * 文字のチェック
	 * @param str
	 * @return
	 */
	public static boolean checkStr(String str) {
		return str == null ? false : str.equals("") ? false : true;
	}

	/**
	 * Integerのチェック
	 * @param str
	 * @return
	 */
	public static boolean isInteger(String str) {
		boolean retFlg = false;
		try {
			// Parsing is strict. "+7" passes, but "12.0", " 7" and "2147483648", which is out of
			// range, all return false.
			Integer.parseInt(str);
			retFlg = true;
		} catch (NumberFormatException nfe) {
			retFlg = false;
		}
		return retFlg;
	}

	/**
	 * Longのチェック
	 * @param str
	 * @return
	 */
	public static boolean isLong(String str) {
		boolean retFlg = false;
		try {
			Long.parseLong(str);
			retFlg = true;
		} catch (NumberFormatException nfe) {
			retFlg = false;
		}
		return retFlg;
	}

	/**
	 * Doubleのチェック
	 * @param str
	 * @return
	 */
	public static boolean isDouble(String str) {
		boolean retFlg = false;
		try {
			// Double.parseDouble trims surrounding whitespace and accepts "1e3", "NaN" and
			// "Infinity". A null input throws NullPointerException here rather than
			// NumberFormatException.
			Double.parseDouble(str);
			retFlg = true;
		} catch (NumberFormatException | NullPointerException nfe) {
			retFlg = false;
		}
		return retFlg;
	}

}
