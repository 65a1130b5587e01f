/*
 * Parses the day data resource once for the class, then walks every day of 2024, a leap year. For
 * each day it expects an entry whose key matches getKey and whose anniversary and description are
 * not empty. It also expects a quiz of three entries with distinct keys and anniversaries that
 * includes the day itself. That quiz must be rebuildable from its keys in the same order.
 */
package jp.norleren.android.ktodo.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class DayInfoDataTest {

	private static DayInfoData sInfo;

	/**
	 * res/raw/day を KEdit.getRawData と同じ前処理で読み込む
	 */
	@BeforeClass
	public static void load() throws Exception {
		StringBuilder sb = new StringBuilder();
		// The path is relative to the working directory, so the test must run from the directory
		// that holds src/main.
		for (String str : Files.readAllLines(Paths.get("src/main/res/raw/day"), StandardCharsets.UTF_8)) {
			str = str.replace("\t", "").trim();
			// Only lines that start with "//" after trimming are dropped; a "//" later in a line
			// stays, and the kept lines are joined with no separator.
			if (str.indexOf("//") != 0) {
				sb.append(str);
			}
		}
		sInfo = DayInfoData.getInstance();
		sInfo.parse(sb.toString());
	}

	/**
	 * 2024年（うるう年）の全366日：データあり、クイズは自分を含む異なる3件、キーで復元できる
	 */
	@Test
	public void everyDay() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Noon keeps each one-day step inside the intended calendar date.
		cal.set(2024, Calendar.JANUARY, 1, 12, 0);
		int days = 0;
		// The loop stops once adding a day rolls into 2025, which must take 366 steps.
		while (cal.get(Calendar.YEAR) == 2024) {
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			String key = sInfo.getKey(cal.getTimeInMillis());
			DayData data = sInfo.getQuizData(month, day);
			assertNotNull(key, data);
			assertEquals(key, data.getKey());
			assertTrue(key, data.getAnniversary().length() > 0 && data.getDescription().length() > 0);

			List<DayData> quiz = sInfo.getTodayQuizData(month, day);
			List<String> keys = new ArrayList<String>();
			Set<String> names = new HashSet<String>();
			for (DayData q : quiz) {
				keys.add(q.getKey());
				names.add(q.getAnniversary());
			}
			assertEquals(key, 3, new HashSet<String>(keys).size());
			assertEquals(key, 3, names.size());
			assertTrue(key, keys.contains(key));

			// Passing the three keys back must yield the same entries in the same order.
			List<DayData> again = sInfo.getTodayQuizData(keys.toArray(new String[0]));
			assertEquals(key, 3, again.size());
			for (int i = 0; i < 3; i++) {
				assertEquals(keys.get(i), again.get(i).getKey());
				assertEquals(quiz.get(i).getAnniversary(), again.get(i).getAnniversary());
			}
			cal.add(Calendar.DAY_OF_MONTH, 1);
			days++;
		}
		assertEquals(366, days);
		// Keys are month and day, two digits each, so 29 February gives "0229".
		assertEquals("0229", sInfo.getKey(new java.util.GregorianCalendar(2024, Calendar.FEBRUARY, 29).getTimeInMillis()));
		assertEquals("うるう日", sInfo.getQuizData(2, 29).getAnniversary());
	}
}
