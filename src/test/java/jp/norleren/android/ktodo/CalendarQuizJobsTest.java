package jp.norleren.android.ktodo;

import static jp.norleren.android.ktodo.TodoTestSupport.resId;
import static jp.norleren.android.ktodo.TodoTestSupport.text;
import static jp.norleren.android.ktodo.TodoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.norleren.android.common.utils.CommonEdit;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.activity.MainActivity;
import jp.norleren.android.ktodo.entity.CalendarItemData;
import jp.norleren.android.ktodo.entity.DayData;
import jp.norleren.android.ktodo.entity.DayInfoData;
import jp.norleren.android.ktodo.entity.PrefData;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.entity.holder.CalendarRowHolder;
import jp.norleren.android.ktodo.fragment.FuncTodoCalendarFragment;
import jp.norleren.android.ktodo.fragment.FuncTodoEditFragment;
import jp.norleren.android.ktodo.utils.KEdit;

/** Calendar, one day's todos and today's quiz, driven from MainActivity's TODO pager. */
@RunWith(RobolectricTestRunner.class)
public class CalendarQuizJobsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Paired by index with QUIZ_ROWS: a choice found in QUIZ_TEXTS[i] is answered by clicking
     * QUIZ_ROWS[i].
     */
    private static final int[] QUIZ_TEXTS = {R.id.text_quiz_question_1, R.id.text_quiz_question_2, R.id.text_quiz_question_3};
    private static final int[] QUIZ_ROWS = {R.id.layout_quiz_question_1, R.id.layout_quiz_question_2, R.id.layout_quiz_question_3};

    @Before
    public void setUp() {
        TodoTestSupport.reset();
    }

    // ---------------------------------------------------------------- helpers

    static GridView grid(MainActivity a) {
        return a.findViewById(R.id.grid_view_calendar);
    }

    /** The shown cell whose date text is day. */
    static View cell(MainActivity a, int day) {
        // Only the grid's laid-out children are searched, so a day out of view ends in the
        // AssertionError; blank cells have empty date text and never match.
        GridView g = grid(a);
        for (int i = 0; i < g.getChildCount(); i++) {
            if (text(g.getChildAt(i), R.id.text_date).equals(String.valueOf(day))) return g.getChildAt(i);
        }
        throw new AssertionError("no cell for day " + day);
    }

    static int strip(View cell) {
        return ((ColorDrawable) cell.findViewById(R.id.layout_todo_color).getBackground()).getColor();
    }

    static int dateColor(View cell) {
        return ((TextView) cell.findViewById(R.id.text_date)).getCurrentTextColor();
    }

    String monthTitle(Calendar month) {
        // The month name comes from the string resource named str_month_1 to str_month_12, looked
        // up by name, and the year is appended in parentheses.
        int id = ctx.getResources().getIdentifier("str_month_" + (month.get(Calendar.MONTH) + 1), "string", ctx.getPackageName());
        return ctx.getString(id) + "(" + month.get(Calendar.YEAR) + ")";
    }

    /** A new Calendar at 00:00 on the 1st of the month that is `add` months from now. */
    static Calendar month(int add) {
        Calendar c = Calendar.getInstance();
        // Setting the 1st before add keeps the result on the 1st of the target month, whatever
        // today's date is.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Clearing hour to millisecond first makes times built from this Calendar exact.
        c.add(Calendar.MONTH, add);
        return c;
    }

    static long day(Calendar month, int day, int hour) {
        // Cloned so the caller's month Calendar is not changed; minutes and seconds stay 0 from
        // month().
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTimeInMillis();
    }

    MainActivity startOnCalendar() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        String want = monthTitle(month(0));
        // Waits for this month's title and at least one grid cell, since the month loads after
        // setup returns.
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.text_calendar_month_title).equals(want)
                && grid(a).getChildCount() > 0);
        return a;
    }

    /** Clicks next (or prev) `steps` times from the shown month, waiting for each month to load. */
    void moveMonths(MainActivity a, int from, int steps) throws Exception {
        // from is the offset of the shown month; for from 1 and steps -2 the titles waited for are
        // month(0), then month(-1).
        for (int i = 1; i <= Math.abs(steps); i++) {
            a.findViewById(steps > 0 ? R.id.layout_next : R.id.layout_prev).performClick();
            String want = monthTitle(month(from + (steps > 0 ? i : -i)));
            // Waiting for each title before the next click makes every step start from a loaded
            // month.
            waitFor(() -> text(a.getWindow().getDecorView(), R.id.text_calendar_month_title).equals(want));
        }
    }

    TodoData todo(int type, String title, int colorNo, int iconNo) throws Exception {
        TodoData t = TodoData.getInstance();
        t.setType(type);
        t.setTitle(title);
        t.setColorId(colorNo);
        t.setIcon(iconNo);
        return t;
    }

    void insert(TodoData t) throws Exception {
        TodoTestSupport.save(ctx, t);
    }

    void insertOnDay(String title, long date, int colorNo, int iconNo) throws Exception {
        TodoData t = todo(1, title, colorNo, iconNo);
        t.setDate(date);
        insert(t);
    }

    int todoColor(int colorNo) {
        // The expected colour goes through KEdit.getTodoColorId, the same number-to-colour mapping
        // the tests check the cells against.
        return ctx.getColor(KEdit.getTodoColorId(colorNo));
    }

    // ---------------------------------------------------------------- jobs

    /** Job 9: month grid with title, a day's todo colour and icon, today highlighted, prev/next. */
    @Test
    public void calendarShowsMonthWithTodosAndMovesMonths() throws Exception {
        // Noon on the 15th of this month, colour number 2, icon number 3.
        insertOnDay("Dentist", day(month(0), 15, 12), 2, 3);
        MainActivity a = startOnCalendar();
        assertEquals(7, grid(a).getNumColumns());
        View day15 = cell(a, 15);
        assertEquals(todoColor(2), strip(day15));
        assertEquals(KEdit.getIconImageId(3), resId(day15.findViewById(R.id.img_todo_icon)));
        View today = cell(a, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // Today's cell is marked by the pink_2 background.
        assertEquals(ctx.getColor(R.color.pink_2), ((ColorDrawable) today.getBackground()).getColor());

        moveMonths(a, 0, 1);
        assertEquals(0, strip(cell(a, 15)));
        // From next month back two steps ends on last month, checking the prev button as well.
        moveMonths(a, 1, -2);
    }

    /** Job 9: a calendar given a bundle without a month opens on this month. */
    @Test
    public void aBundleWithoutAMonthOpensOnThisMonth() throws Exception {
        MainActivity a = startOnCalendar();
        FuncTodoCalendarFragment f = new FuncTodoCalendarFragment();
        // The bundle has no month, so the fragment must pick the current one.
        f.setBundleData(new Bundle());
        a.getSupportFragmentManager().beginTransaction().add(R.id.layout_main_content, f).commitNow();
        String want = monthTitle(month(0));
        waitFor(() -> text(f.getView(), R.id.text_calendar_month_title).equals(want));
    }

    /** Job 9: next tapped again while the last month's load still runs: the month shown gets its own todos. */
    @Test
    public void nextDuringALoadShowsThatMonthsTodos() throws Exception {
        insertOnDay("Dentist", day(month(2), 15, 12), 2, 3);
        MainActivity a = startOnCalendar();
        List<Runnable> held = new ArrayList<>();
        // Async tasks are collected instead of run, so the test decides when each month's load
        // happens.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        a.findViewById(R.id.layout_next).performClick();
        held.remove(0).run(); // next month is read; its result waits on the main looper
        // The second click queues the load for two months ahead while next month's result is still
        // waiting.
        a.findViewById(R.id.layout_next).performClick();
        while (!held.isEmpty()) held.remove(0).run();
        waitFor(() -> true);
        // The shown month and its strip must come from the later load, not the earlier one
        // delivered after it.
        assertEquals(monthTitle(month(2)), text(a.getWindow().getDecorView(), R.id.text_calendar_month_title));
        assertEquals(todoColor(2), strip(cell(a, 15)));
    }

    /** Job 9: a cell once drawn without data shows its day and icon again when reused for a day. */
    @Test
    public void aCellReusedAfterABlankShowsItsDay() throws Exception {
        View v = View.inflate(ctx, R.layout.grid_view_calendar_item, null);
        CalendarRowHolder h = CalendarRowHolder.getInstance();
        h.findView(v);
        // Drawing with null data makes a blank cell first, the state a reused cell can be in.
        h.setData(ctx, null);
        CalendarItemData d = CalendarItemData.getInstance();
        d.setDay(5);
        // After the day data is set, the date and icon are expected visible again.
        h.setData(ctx, d);
        assertEquals(View.VISIBLE, v.findViewById(R.id.text_date).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.img_todo_icon).getVisibility());
    }

    /** Job 10: tapping a day lists that day's todos; the page's add button opens Edit preset to the day. */
    @Test
    public void tappingCalendarDayListsThatDaysTodosAndAddsForIt() throws Exception {
        insertOnDay("Dentist", day(month(0), 15, 12), 2, 3);
        insertOnDay("Other day", day(month(0), 16, 12), 2, 3);
        MainActivity a = startOnCalendar();
        PrefData pref = (PrefData) a.getApplication();
        // A null view at position 41; pref's function number is expected to stay 1 after this and
        // become 6 after a day tap.
        grid(a).performItemClick(null, 41, 41); // the last cell is always blank: no page change
        assertEquals(1, pref.getFunction());
        View day15 = cell(a, 15);
        // The cell's real position lets the click carry the same view and index a user tap would.
        int pos = grid(a).getPositionForView(day15);
        grid(a).performItemClick(day15, pos, pos);
        assertEquals(6, pref.getFunction());
        // The day list loads after the page change, so the test waits until it has rows.
        waitFor(() -> a.getFragment().getView() != null
                && ((ListView) a.getFragment().getView().findViewById(R.id.my_list_view)).getChildCount() > 0);
        View page = a.getFragment().getView();
        // Midnight of the 15th, the date the page shows and the Edit page receives.
        long date = day(month(0), 15, 0);
        assertEquals(CommonEdit.changeDateFormatForUserFormat(a, date), text(page, R.id.text_list_info));
        ListView list = page.findViewById(R.id.my_list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Dentist", ((TodoData) list.getAdapter().getItem(0)).getTitle());

        page.findViewById(R.id.layout_btn_edit_todo).performClick();
        assertEquals(3, pref.getFunction());
        assertTrue(a.getFragment() instanceof FuncTodoEditFragment);
        // The add button hands the tapped day to Edit as key_todo_target_date, and key_todo_id is
        // an empty string.
        assertEquals(date, a.getFragment().getArguments().getLong("key_todo_target_date"));
        assertEquals("", a.getFragment().getArguments().getString("key_todo_id"));
    }

    /** Job 11: today's date, three choices with today's anniversary; the right one shows answer and month count. */
    @Test
    @Config(qualifiers = "ja")
    public void quizAnsweredCorrectlyShowsAnswerAndCountsIt() throws Exception {
        View root = startOnQuiz();
        // The date shown is KEdit's current default date, formatted with its day of week.
        assertEquals(KEdit.changeDateTimeFormatDateAndDayOfWeek(ctx, KEdit.getDefaultDateNow()[0]),
                text(root, R.id.text_quiz_target_date));
        DayData answer = todaysAnswer();
        int right = -1;
        // Finds which of the three choices holds today's anniversary.
        for (int i = 0; i < 3; i++) {
            if (text(root, QUIZ_TEXTS[i]).equals(answer.getAnniversary())) right = i;
        }
        assertTrue("today's anniversary is one of the choices", right >= 0);

        root.findViewById(QUIZ_ROWS[right]).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_quiz_answer).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_quiz_question).getVisibility());
        assertEquals(answer.getAnniversary(), text(root, R.id.text_quiz_answer));
        assertEquals(answer.getDescription(), text(root, R.id.text_quiz_description));
        // The count's denominator is the days in the current month, e.g. "1/30" in a 30-day month.
        int days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals("1/" + days, text(root, R.id.text_quiz_accuracy_rate_of_the_month));
        // Either frame of the correct-answer character is accepted, since which frame shows
        // depends on when it is read.
        waitForChara(root, R.drawable.quiz_chra_correct_0, R.drawable.quiz_chra_correct_1);
    }

    /** Starts MainActivity (ja: the quiz page is loaded beside the list) and returns its window once the quiz shows. */
    static View startOnQuiz() throws Exception {
        View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // The third choice is waited for, so all three choices are filled before the test reads
        // them.
        waitFor(() -> !text(root, R.id.text_quiz_question_3).isEmpty());
        return root;
    }

    DayData todaysAnswer() throws Exception {
        Calendar now = Calendar.getInstance();
        DayInfoData info = DayInfoData.getInstance();
        // parse clears DayInfoData's map before reading, so the entries come only from R.raw.day.
        info.parse(KEdit.getRawData(ctx, R.raw.day));
        // Calendar.MONTH is 0-based while getQuizData takes 1 to 12, hence the +1; the result is a
        // copy, or null when the day has no entry.
        return info.getQuizData(now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    static void waitForChara(View root, int frame0, int frame1) throws InterruptedException {
        ImageView chara = root.findViewById(R.id.img_quiz_chara);
        // Either frame passes, since the character alternates between them.
        waitFor(() -> resId(chara) == frame0 || resId(chara) == frame1);
    }

    // ---------------------------------------------------------------- rules

    /** January next year: 7 columns from Sunday, blanks before the 1st, weekend colours, no holiday colour outside ja. */
    @Test
    public void monthGridStartsOnSundayWithLeadingBlanks() throws Exception {
        MainActivity a = startOnCalendar();
        // January next year: in March, MONTH 2, this gives 10 steps and month(10) is next January.
        int steps = 12 - month(0).get(Calendar.MONTH);
        moveMonths(a, 0, steps);
        Calendar jan = month(steps);
        // Leading blanks before the 1st: Sunday is 1, so a 1st on a Wednesday (4) gives 3 blank
        // cells.
        int lead = jan.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        GridView g = grid(a);
        // With the first visible position at 0, child index equals grid position.
        assertEquals(0, g.getFirstVisiblePosition());
        for (int i = 0; i < lead; i++) {
            assertEquals("", text(g.getChildAt(i), R.id.text_date));
        }
        assertEquals("1", text(g.getChildAt(lead), R.id.text_date));
        for (int d = 1; d <= 14; d++) {
            // Column 0 is Sunday (red) and column 6 Saturday (blue); January 1 and the second
            // Monday fall within these 14 days, so black on them shows no holiday colour without
            // ja.
            int col = (lead + d - 1) % 7;
            int want = col == 0 ? R.color.red : col == 6 ? R.color.blue : R.color.black;
            assertEquals("day " + d, ctx.getColor(want), dateColor(cell(a, d)));
        }
    }

    /** The second Monday of January is a Japanese holiday: coloured as such when language_type is ja. */
    @Test
    @Config(qualifiers = "ja")
    public void japaneseHolidayIsColouredUnderJa() throws Exception {
        MainActivity a = startOnCalendar();
        int steps = 12 - month(0).get(Calendar.MONTH);
        moveMonths(a, 0, steps);
        Calendar jan = month(steps);
        // Same formula as Holiday.nthMonday: a 1st on a Thursday (5) gives (2 - 5 + 7) % 7 = 4,
        // first Monday the 5th, second the 12th.
        int secondMonday = 1 + (Calendar.MONDAY - jan.get(Calendar.DAY_OF_WEEK) + 7) % 7 + 7;
        assertEquals(ctx.getColor(R.color.holiday), dateColor(cell(a, secondMonday)));
        // The Tuesday after is neither a weekend nor a holiday, so it stays black.
        assertEquals(ctx.getColor(R.color.black), dateColor(cell(a, secondMonday + 1)));
    }

    /** Next month: period, weekday, start-of-month, end-of-month and monthly todos mark their own days only. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void repeatingTodosMarkTheirDays() throws Exception {
        // The h1000dp height lets the whole month lay out, since cell only finds laid-out
        // children.
        Calendar next = month(1);
        int last = next.getActualMaximum(Calendar.DAY_OF_MONTH);
        TodoData period = todo(2, "period", 1, 0);
        period.setPeriodFrom(day(next, 20, 0));
        // 00:00 on the 20th to 23:00 on the 22nd: days 20 to 22 are expected marked and the 23rd
        // not.
        period.setPeriodTo(day(next, 22, 23));
        insert(period);
        TodoData weekly = todo(3, "weekly", 2, 0);
        Calendar d18 = (Calendar) next.clone();
        d18.set(Calendar.DAY_OF_MONTH, 18);
        weekly.setDayOfWeek(String.valueOf(d18.get(Calendar.DAY_OF_WEEK)));
        insert(weekly);
        insert(todo(4, "first", 3, 0));
        insert(todo(5, "last", 4, 0));
        TodoData monthly = todo(6, "monthly", 5, 0);
        monthly.setDateInfo(day(next, 10, 0));
        insert(monthly);

        MainActivity a = startOnCalendar();
        moveMonths(a, 0, 1);
        int[][] want = {{20, 1}, {21, 1}, {22, 1}, {23, 0}, {4, 2}, {11, 2}, {18, 2}, {25, 2}, {12, 0},
                {1, 3}, {last, 4}, {10, 5}, {9, 0}};
        for (int[] w : want) {
            assertEquals("day " + w[0], w[1] == 0 ? 0 : todoColor(w[1]), strip(cell(a, w[0])));
        }
    }

    /** A period from before next month to after it marks every day of that month. */
    @Test
    public void periodSpanningAWholeMonthMarksItsDays() throws Exception {
        TodoData period = todo(2, "long", 1, 0);
        period.setPeriodFrom(day(month(0), 1, 0));
        // From the 1st of this month to the 2nd of the month after next, so all of next month lies
        // inside.
        period.setPeriodTo(day(month(2), 2, 0));
        insert(period);
        MainActivity a = startOnCalendar();
        moveMonths(a, 0, 1);
        assertEquals(todoColor(1), strip(cell(a, 15)));
    }

    /** A wrong answer is not counted; the day's quiz stays answered (same choices, done character) on a new start. */
    @Test
    @Config(qualifiers = "ja")
    public void wrongAnswerIsNotCountedAndTheDaysQuizIsKept() throws Exception {
        View root = startOnQuiz();
        String keys = CommonUtility.getPrefernceStringData(ctx, "pref_key_quiz_keys", "");
        // The day's three choices are stored as comma-separated keys.
        assertEquals(3, keys.split(",").length);
        String answer = todaysAnswer().getAnniversary();
        // Picks choice 0 unless it is the answer, then choice 1, so the click is always wrong.
        int wrong = text(root, QUIZ_TEXTS[0]).equals(answer) ? 1 : 0;
        root.findViewById(QUIZ_ROWS[wrong]).performClick();
        // Even after a wrong pick the answer area shows the right anniversary.
        assertEquals(answer, text(root, R.id.text_quiz_answer));
        assertEquals("0/" + Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH),
                text(root, R.id.text_quiz_accuracy_rate_of_the_month));
        waitForChara(root, R.drawable.quiz_chra_not_correct_0, R.drawable.quiz_chra_not_correct_1);

        // A second start on the same day must show the answered state again, with the stored keys
        // unchanged.
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root2 = b.getWindow().getDecorView();
        waitFor(() -> text(root2, R.id.text_quiz_answer).equals(answer));
        assertEquals(View.GONE, root2.findViewById(R.id.layout_quiz_question).getVisibility());
        assertEquals(keys, CommonUtility.getPrefernceStringData(ctx, "pref_key_quiz_keys", ""));
        waitForChara(root2, R.drawable.quiz_chra_done_0, R.drawable.quiz_chra_done_1);
    }
}
