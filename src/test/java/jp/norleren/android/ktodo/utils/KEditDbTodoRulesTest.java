package jp.norleren.android.ktodo.utils;

import static jp.norleren.android.ktodo.TodoTestSupport.day;
import static org.junit.Assert.*;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.norleren.android.ktodo.TodoTestSupport;
import jp.norleren.android.ktodo.entity.db.TodoData;

/** Which todos fall on a day for each repeat type, and the status change. */
@RunWith(RobolectricTestRunner.class)
public class KEditDbTodoRulesTest {

    Context ctx;

    @Before
    public void setUp() {
        TodoTestSupport.reset();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * clear() zeroes the time fields first, so the result is local midnight of that date; month is
     * the zero-based Calendar constant.
     */
    static long date(int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, dayOfMonth);
        return cal.getTimeInMillis();
    }

    /**
     * Calendar numbers weekdays from 1 for Sunday to 7 for Saturday, so this gives one digit;
     * other + today joins two, e.g. "43" when today is Tuesday.
     */
    static String weekday(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        return String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * date goes into both date and dateInfo; the tests pass -1 for fields a type does not use and
     * "" for no weekdays, and the saved id is returned.
     */
    int add(String title, int type, long date, long from, long to, String dayOfWeek, int status) throws Exception {
        TodoData d = TodoData.getInstance();
        d.setTitle(title);
        d.setType(type);
        d.setDate(date);
        d.setDateInfo(date);
        d.setPeriodFrom(from);
        d.setPeriodTo(to);
        d.setDayOfWeek(dayOfWeek);
        d.setStatus(status);
        return TodoTestSupport.save(ctx, d);
    }

    static List<String> titles(List<TodoData> list) {
        List<String> out = new ArrayList<String>();
        // getOneDayData can return null, as the March check below expects; that case yields an
        // empty list.
        if (list != null) {
            for (TodoData d : list) {
                out.add(d.getTitle());
            }
        }
        return out;
    }

    static void assertShown(List<String> shown, String... expected) {
        for (String e : expected) {
            assertTrue(e + " missing from " + shown, shown.contains(e));
        }
    }

    static void assertHidden(List<String> shown, String... unexpected) {
        for (String e : unexpected) {
            assertFalse(e + " in " + shown, shown.contains(e));
        }
    }

    @Test
    public void todayListByRepeatType() throws Exception {
        String today = weekday(day(0));
        String other = weekday(day(1));
        add("date today", 1, day(0), -1, -1, "", 0);
        add("date overdue open", 1, day(-1), -1, -1, "", 0);
        add("date overdue done", 1, day(-1), -1, -1, "", 9);
        add("date tomorrow", 1, day(1), -1, -1, "", 0);
        add("period over today", 2, -1, day(-1), day(1), "", 0);
        add("period ended open", 2, -1, day(-3), day(-2), "", 0);
        add("period ended done", 2, -1, day(-3), day(-2), "", 9);
        add("weekday today", 3, -1, -1, -1, other + today, 0);
        add("weekday other", 3, -1, -1, -1, other, 0);
        // Done, yet expected on the list with false; the call with true at the end must hide it.
        add("monthly today", 6, day(0), -1, -1, "", 9);
        add("monthly tomorrow", 6, day(1), -1, -1, "", 0);
        add("month start", 4, -1, -1, -1, "", 0);
        add("month end", 5, -1, -1, -1, "", 0);
        List<String> shown = titles(KEditDbTodo.getTodayData(ctx, false));
        assertShown(shown, "date today", "date overdue open", "period over today", "period ended open",
                "weekday today", "monthly today");
        assertHidden(shown, "date overdue done", "date tomorrow", "period ended done", "weekday other", "monthly tomorrow");
        long[] month = KEdit.getMonthInfoNow();
        assertEquals(day(0) == month[0], shown.contains("month start"));
        assertEquals(day(0) == month[2], shown.contains("month end"));
        assertHidden(titles(KEditDbTodo.getTodayData(ctx, true)), "monthly today");
    }

    @Test
    public void afterTomorrowListByRepeatType() throws Exception {
        String today = weekday(day(0));
        String other = weekday(day(1));
        add("date today", 1, day(0), -1, -1, "", 0);
        add("date tomorrow", 1, day(1), -1, -1, "", 0);
        add("period from tomorrow", 2, -1, day(1), day(3), "", 0);
        add("period over today", 2, -1, day(-1), day(3), "", 0);
        add("weekday today", 3, -1, -1, -1, today, 0);
        add("weekday other", 3, -1, -1, -1, other, 0);
        add("monthly next", 6, day(20), -1, -1, "", 0);
        add("memo", 0, -1, -1, -1, "", 0);
        // From tomorrow on, anything already falling on today is left out, including a period that
        // began before today; memos are left out too.
        List<String> shown = titles(KEditDbTodo.getAfterTomorrowData(ctx));
        assertShown(shown, "date tomorrow", "period from tomorrow", "weekday other", "monthly next");
        assertHidden(shown, "date today", "period over today", "weekday today", "memo");
    }

    @Test
    public void oneDayByRepeatType() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        long feb10 = date(year, Calendar.FEBRUARY, 10);
        // getDayOfMonthCount on a February date gives 28 or 29.
        long febLast = date(year, Calendar.FEBRUARY, KEdit.getDayOfMonthCount(feb10));
        long feb1 = date(year, Calendar.FEBRUARY, 1);
        // One hour past midnight still counts as 10 February.
        add("date", 1, feb10 + 3600000L, -1, -1, "", 0);
        add("period", 2, -1, feb10 - 86400000L, feb10 + 86400000L, "", 0);
        add("weekday", 3, -1, -1, -1, weekday(feb10), 0);
        add("month start", 4, -1, -1, -1, "", 0);
        add("month end", 5, -1, -1, -1, "", 0);
        add("monthly 10th", 6, date(year, Calendar.JANUARY, 10), -1, -1, "", 0);
        add("monthly 31st", 6, date(year, Calendar.JANUARY, 31), -1, -1, "", 0);
        List<String> on10 = titles(KEditDbTodo.getOneDayData(ctx, feb10));
        assertShown(on10, "date", "period", "weekday", "monthly 10th");
        assertHidden(on10, "month start", "month end", "monthly 31st");
        List<String> onFirst = titles(KEditDbTodo.getOneDayData(ctx, feb1));
        assertShown(onFirst, "month start");
        assertHidden(onFirst, "date", "period", "month end", "monthly 10th");
        // A monthly todo set on the 31st shows on the last day of a shorter month.
        List<String> onLast = titles(KEditDbTodo.getOneDayData(ctx, febLast));
        assertShown(onLast, "month end", "monthly 31st");
        assertHidden(onLast, "month start", "monthly 10th");
        // Repeating todos do not reach back before the day they were created.
        assertHidden(titles(KEditDbTodo.getOneDayData(ctx, feb10 - 364L * 86400000L)), "weekday");
        // 15 March is 33 or 34 days after 10 February, not whole weeks, and is not the 10th or the
        // end of a month, so nothing matches and null comes back.
        assertNull(KEditDbTodo.getOneDayData(ctx, date(year, Calendar.MARCH, 15)));
    }

    @Test
    public void memoListKeepsOpenMemosAndTodaysDoneOnes() throws Exception {
        add("open memo", 0, -1, -1, -1, "", 0);
        add("done today", 0, -1, -1, -1, "", 9);
        TodoData old = TodoData.getInstance();
        old.setTitle("done before");
        old.setStatus(9);
        // Inserted straight through the dao with an update date three days back, so it counts as
        // done on an earlier day and must not appear.
        old.setUpdateDate(day(-3));
        KEditDbTodo.getDao(ctx).dataInsert(old);
        add("a todo", 1, day(0), -1, -1, "", 0);
        assertEquals("[open memo, done today]", titles(KEditDbTodo.getMemoData(ctx, false)).toString());
        assertEquals("[open memo]", titles(KEditDbTodo.getMemoData(ctx, true)).toString());
    }

    @Test
    public void statusChangeIsSavedOnlyWhenItDiffers() throws Exception {
        int id = add("job", 1, day(0), -1, -1, "", 0);
        assertTrue(KEditDbTodo.updateStatus(ctx, id, 9));
        TodoData saved = KEditDbTodo.getData(ctx, id);
        assertEquals(9, saved.getStatus());
        assertEquals("job", saved.getTitle());
        // Saving the same status again returns false, and an unknown id (id + 100) also returns
        // false.
        assertFalse(KEditDbTodo.updateStatus(ctx, id, 9));
        assertTrue(KEditDbTodo.updateStatus(ctx, id, 0));
        assertEquals(0, KEditDbTodo.getData(ctx, id).getStatus());
        assertFalse(KEditDbTodo.updateStatus(ctx, id + 100, 9));
        assertEquals(1, KEditDbTodo.getTodayData(ctx, false).size());
    }
}
