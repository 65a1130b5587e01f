package jp.norleren.android.common.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 日本の祝日計算（国民の祝日に関する法律の現行ルールによる）
 * Computed from the rules, not from a table: fixed days, Happy Monday days, the equinoxes by the
 * usual approximation (valid 1980-2099), substitute holidays and in-between holidays.
 */
public class Holiday {
	/**
	 * 指定月の祝日（振替休日・国民の休日を含む）の日にちを取得する
	 * @param year 年
	 * @param month0 月（0始まり、Calendar.MONTH）
	 * @return 祝日の日にち（1..31）の昇順配列。祝日がなければ空配列
	 */
	public static int[] listHoliDays(int year, int month0) {
		// The whole year is computed so a substitute holiday can follow a holiday of any day.
		Calendar cal = new GregorianCalendar(year, Calendar.DECEMBER, 31);
		int yearDays = cal.get(Calendar.DAY_OF_YEAR);
		cal.set(year, Calendar.JANUARY, 1);
		int jan1Week = cal.get(Calendar.DAY_OF_WEEK);

		// 国民の祝日（添字は年内通算日、両端に余白）
		boolean[] base = new boolean[yearDays + 2];
		int[][] days = baseHoliDays(year);
		for (int[] md : days) {
			cal.set(year, md[0], md[1]);
			base[cal.get(Calendar.DAY_OF_YEAR)] = true;
		}

		boolean[] rest = base.clone();
		for (int d = 1; d <= yearDays; d++) {
			// 振替休日：日曜日の祝日の後で最も近い祝日でない日
			if (base[d] && (jan1Week - 1 + d - 1) % 7 == 0) {
				int next = d + 1;
				while (base[next]) {
					next++;
				}
				rest[next] = true;
			}
			// 国民の休日：前日と翌日が祝日の日
			if (!base[d] && base[d - 1] && base[d + 1]) {
				rest[d] = true;
			}
		}

		// 指定月の分を取り出す
		cal.set(year, month0, 1);
		int first = cal.get(Calendar.DAY_OF_YEAR);
		int count = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int n = 0;
		int[] work = new int[count];
		for (int day = 1; day <= count; day++) {
			if (rest[first + day - 1]) {
				work[n++] = day;
			}
		}
		int[] ret = new int[n];
		System.arraycopy(work, 0, ret, 0, n);
		return ret;
	}

	/**
	 * 国民の祝日（振替・国民の休日を除く）を{月(0始まり),日}で取得する
	 * @param year 年
	 * @return 祝日リスト
	 */
	private static int[][] baseHoliDays(int year) {
		int[][] list = new int[24][];
		int n = 0;
		list[n++] = new int[] { Calendar.JANUARY, 1 }; // 元日
		list[n++] = new int[] { Calendar.JANUARY, nthMonday(year, Calendar.JANUARY, 2) }; // 成人の日
		list[n++] = new int[] { Calendar.FEBRUARY, 11 }; // 建国記念の日
		if (year >= 2020) {
			list[n++] = new int[] { Calendar.FEBRUARY, 23 }; // 天皇誕生日
		}
		list[n++] = new int[] { Calendar.MARCH, equinox(year, 20.8431) }; // 春分の日
		list[n++] = new int[] { Calendar.APRIL, 29 }; // 昭和の日
		list[n++] = new int[] { Calendar.MAY, 3 }; // 憲法記念日
		list[n++] = new int[] { Calendar.MAY, 4 }; // みどりの日
		list[n++] = new int[] { Calendar.MAY, 5 }; // こどもの日
		list[n++] = new int[] { Calendar.SEPTEMBER, nthMonday(year, Calendar.SEPTEMBER, 3) }; // 敬老の日
		list[n++] = new int[] { Calendar.SEPTEMBER, equinox(year, 23.2488) }; // 秋分の日
		list[n++] = new int[] { Calendar.NOVEMBER, 3 }; // 文化の日
		list[n++] = new int[] { Calendar.NOVEMBER, 23 }; // 勤労感謝の日
		if (year <= 2018) {
			list[n++] = new int[] { Calendar.DECEMBER, 23 }; // 天皇誕生日
		}
		if (year == 2019) {
			// 即位の日・即位礼正殿の儀（4/30,5/2は国民の休日になる）
			list[n++] = new int[] { Calendar.MAY, 1 };
			list[n++] = new int[] { Calendar.OCTOBER, 22 };
		}
		if (year == 2020 || year == 2021) {
			// 東京オリンピック・パラリンピックの特例（海の日・スポーツの日・山の日の移動）
			int shift = (year == 2020) ? 0 : 1;
			list[n++] = new int[] { Calendar.JULY, 23 - shift };
			list[n++] = new int[] { Calendar.JULY, 24 - shift };
			list[n++] = new int[] { Calendar.AUGUST, 10 - shift * 2 };
		} else {
			list[n++] = new int[] { Calendar.JULY, nthMonday(year, Calendar.JULY, 3) }; // 海の日
			list[n++] = new int[] { Calendar.OCTOBER, nthMonday(year, Calendar.OCTOBER, 2) }; // スポーツの日
			if (year >= 2016) {
				list[n++] = new int[] { Calendar.AUGUST, 11 }; // 山の日
			}
		}
		int[][] ret = new int[n][];
		System.arraycopy(list, 0, ret, 0, n);
		return ret;
	}

	/**
	 * 第n月曜日の日にちを取得する（ハッピーマンデー）
	 * @param year 年
	 * @param month0 月（0始まり）
	 * @param nth 第何週
	 * @return 日にち
	 */
	private static int nthMonday(int year, int month0, int nth) {
		Calendar cal = new GregorianCalendar(year, month0, 1);
		int week = cal.get(Calendar.DAY_OF_WEEK);
		return 1 + (Calendar.MONDAY - week + 7) % 7 + (nth - 1) * 7;
	}

	/**
	 * 春分日・秋分日の近似計算（1980～2099年）
	 * @param year 年
	 * @param base 基準値（春分 20.8431、秋分 23.2488）
	 * @return 日にち
	 */
	private static int equinox(int year, double base) {
		int y = year - 1980;
		return (int) (base + 0.242194 * y) - y / 4;
	}
}
