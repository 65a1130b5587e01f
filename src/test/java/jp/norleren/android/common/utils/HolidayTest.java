/*
 * Unit tests of Holiday.listHoliDays: one whole year month by month, then single months around
 * substitute holidays, in-between holidays and the special years.
 */
package jp.norleren.android.common.utils;

import static org.junit.Assert.assertArrayEquals;

import java.util.Calendar;

import org.junit.Test;

public class HolidayTest {

	/**
	 * 2026年：春分(3/20)・振替休日(5/6)・国民の休日(9/22)を含む一年分
	 */
	@Test
	public void listHoliDays2026() {
		// Rows are indexed by month0, so row 0 is January; {} means no holiday that month.
		int[][] expected = {
				{ 1, 12 }, { 11, 23 }, { 20 }, { 29 }, { 3, 4, 5, 6 }, {},
				{ 20 }, { 11 }, { 21, 22, 23 }, { 12 }, { 3, 23 }, {},
		};
		for (int month0 = Calendar.JANUARY; month0 <= Calendar.DECEMBER; month0++) {
			// The message names month0 so a failing row can be found.
			assertArrayEquals("month0=" + month0, expected[month0], Holiday.listHoliDays(2026, month0));
		}
	}

	/**
	 * 国民の休日・振替休日・秋分の日（2015年、2019年の改元、2018年の天皇誕生日）
	 */
	@Test
	public void listHoliDaysSpecial() {
		assertArrayEquals(new int[] { 21, 22, 23 }, Holiday.listHoliDays(2015, Calendar.SEPTEMBER));
		assertArrayEquals(new int[] { 3, 4, 5, 6 }, Holiday.listHoliDays(2015, Calendar.MAY));
		// April 29 is a holiday and May 1 is a special holiday, so April 30, between them, becomes
		// an in-between holiday.
		assertArrayEquals(new int[] { 29, 30 }, Holiday.listHoliDays(2019, Calendar.APRIL));
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6 }, Holiday.listHoliDays(2019, Calendar.MAY));
		// December 23 falls on a Sunday, so the substitute holiday is the 24th.
		assertArrayEquals(new int[] { 23, 24 }, Holiday.listHoliDays(2018, Calendar.DECEMBER));
		assertArrayEquals(new int[] { 22, 23 }, Holiday.listHoliDays(2021, Calendar.JULY));
		// With the shift of 1, the mountain holiday moves to August 8, a Sunday, so the 9th is its
		// substitute.
		assertArrayEquals(new int[] { 8, 9 }, Holiday.listHoliDays(2021, Calendar.AUGUST));
	}
}
