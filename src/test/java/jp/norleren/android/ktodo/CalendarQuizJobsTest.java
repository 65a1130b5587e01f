package jp.norleren.android.ktodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.norleren.android.common.utils.CommonEdit;
import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.activity.MainActivity;
import jp.norleren.android.ktodo.entity.DayData;
import jp.norleren.android.ktodo.entity.DayInfoData;
import jp.norleren.android.ktodo.entity.PrefData;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.fragment.FuncTodoEditFragment;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditDbTodo;

/** Calendar, one day's todos and today's quiz, driven from MainActivity's TODO pager. */
@RunWith(RobolectricTestRunner.class)
public class CalendarQuizJobsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** TodoDao keeps one database helper in a static field for the whole JVM, so rows of earlier tests are dropped. */
    @Before
    public void emptyTodos() throws Exception {
        KEditDbTodo.deleteAllData(ctx);
    }

    // ---------------------------------------------------------------- helpers

    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The calendar cell view at grid position pos. */
    static View cell(MainActivity a, int pos) {
        GridView grid = a.findViewById(R.id.grid_view_calendar);
        return grid.getChildAt(pos - grid.getFirstVisiblePosition());
    }

    static int cellPos(MainActivity a, int day) {
        GridView grid = a.findViewById(R.id.grid_view_calendar);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text(grid.getChildAt(i), R.id.text_date).equals(String.valueOf(day))) {
                return grid.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    String monthTitle(int year, int month0) {
        int id = ctx.getResources().getIdentifier("str_month_" + (month0 + 1), "string", ctx.getPackageName());
        return ctx.getString(id) + "(" + year + ")";
    }

    /** Clicks prev/next until the calendar shows the given month, waiting for each reload. */
    static void goToMonth(MainActivity a, Calendar now, int year, int month0, Context ctx) throws Exception {
        int steps = (year * 12 + month0) - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
        Calendar c = (Calendar) now.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < Math.abs(steps); i++) {
            a.findViewById(steps > 0 ? R.id.layout_next : R.id.layout_prev).performClick();
            c.add(Calendar.MONTH, steps > 0 ? 1 : -1);
            int id = ctx.getResources().getIdentifier("str_month_" + (c.get(Calendar.MONTH) + 1), "string", ctx.getPackageName());
            String want = ctx.getString(id) + "(" + c.get(Calendar.YEAR) + ")";
            waitFor(() -> text(a.getWindow().getDecorView(), R.id.text_calendar_month_title).equals(want));
        }
    }

    static MainActivity startOnCalendar() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !text(a.getWindow().getDecorView(), R.id.text_calendar_month_title).isEmpty()
                && ((GridView) a.findViewById(R.id.grid_view_calendar)).getChildCount() > 0);
        return a;
    }

    long dayOfThisMonth(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    void insertTodo(String title, long date, int colorNo, int iconNo) throws Exception {
        TodoData t = TodoData.getInstance();
        t.setTitle(title);
        t.setType(1);
        t.setDate(date);
        t.setColorId(colorNo);
        t.setIcon(iconNo);
        KEditDbTodo.insertData(ctx, t);
    }

    // ---------------------------------------------------------------- jobs

    /** Job 9: month grid with title, the day's todo colour and icon, today highlighted, prev/next. */
    @Test
    public void calendarShowsMonthWithTodosAndMovesMonths() throws Exception {
        insertTodo("Dentist", dayOfThisMonth(15, 12), 2, 3);
        MainActivity a = startOnCalendar();
        Calendar now = Calendar.getInstance();
        View root = a.getWindow().getDecorView();
        assertEquals(monthTitle(now.get(Calendar.YEAR), now.get(Calendar.MONTH)), text(root, R.id.text_calendar_month_title));
        assertEquals(7, ((GridView) a.findViewById(R.id.grid_view_calendar)).getNumColumns());

        waitFor(() -> cell(a, cellPos(a, 15)).findViewById(R.id.layout_todo_color).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) cell(a, cellPos(a, 15)).findViewById(R.id.layout_todo_color).getBackground()).getColor() != 0);
        View day15 = cell(a, cellPos(a, 15));
        int expectedColor = ctx.getColor(KEdit.getTodoColorId(2));
        assertEquals(expectedColor, ((ColorDrawable) day15.findViewById(R.id.layout_todo_color).getBackground()).getColor());
        assertEquals(KEdit.getIconImageId(3),
                shadowOf(((ImageView) day15.findViewById(R.id.img_todo_icon)).getDrawable()).getCreatedFromResId());

        View today = cell(a, cellPos(a, now.get(Calendar.DAY_OF_MONTH)));
        assertEquals(ctx.getColor(R.color.pink_2), ((ColorDrawable) today.getBackground()).getColor());

        Calendar next = (Calendar) now.clone();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        goToMonth(a, now, next.get(Calendar.YEAR), next.get(Calendar.MONTH), ctx);
        Calendar prev = (Calendar) now.clone();
        prev.set(Calendar.DAY_OF_MONTH, 1);
        prev.add(Calendar.MONTH, -1);
        goToMonth(a, next, prev.get(Calendar.YEAR), prev.get(Calendar.MONTH), ctx);
    }

    /** Job 10: tapping a day opens that day's todo list; its add button opens Edit preset to the day. */
    @Test
    public void tappingCalendarDayListsThatDaysTodosAndAddsForIt() throws Exception {
        insertTodo("Dentist", dayOfThisMonth(15, 12), 2, 3);
        insertTodo("Other day", dayOfThisMonth(16, 12), 2, 3);
        MainActivity a = startOnCalendar();
        GridView grid = a.findViewById(R.id.grid_view_calendar);
        int pos = cellPos(a, 15);
        grid.performItemClick(cell(a, pos), pos, pos);

        PrefData pref = (PrefData) a.getApplication();
        assertEquals(6, pref.getFunction());
        View page = a.getFragment().getView();
        waitFor(() -> a.getFragment().getView() != null
                && ((ListView) a.getFragment().getView().findViewById(R.id.my_list_view)).getChildCount() > 0);
        page = a.getFragment().getView();
        long day = dayOfThisMonth(15, 0);
        assertEquals(CommonEdit.changeDateFormatForUserFormat(a, day), text(page, R.id.text_list_info));
        ListView list = page.findViewById(R.id.my_list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Dentist", ((TodoData) list.getAdapter().getItem(0)).getTitle());

        page.findViewById(R.id.layout_btn_edit_todo).performClick();
        assertEquals(3, pref.getFunction());
        assertTrue(a.getFragment() instanceof FuncTodoEditFragment);
        assertEquals(day, a.getFragment().getArguments().getLong("key_todo_target_date"));
        assertEquals("", a.getFragment().getArguments().getString("key_todo_id"));
    }

    /** Job 11: today's quiz shows the date and three choices; the right one shows the answer and the month's count. */
    @Test
    @Config(qualifiers = "ja")
    public void quizAnsweredCorrectlyShowsAnswerAndCountsIt() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        waitFor(() -> !text(root, R.id.text_quiz_question_3).isEmpty());
        long today = KEdit.getDefaultDateNow()[0];
        assertEquals(KEdit.changeDateTimeFormatDateAndDayOfWeek(ctx, today), text(root, R.id.text_quiz_target_date));

        Calendar now = Calendar.getInstance();
        DayInfoData info = DayInfoData.getInstance();
        info.parse(KEdit.getRawData(ctx, R.raw.day));
        DayData answer = info.getQuizData(now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        int right = -1;
        int[] ids = {R.id.text_quiz_question_1, R.id.text_quiz_question_2, R.id.text_quiz_question_3};
        for (int i = 0; i < 3; i++) {
            if (text(root, ids[i]).equals(answer.getAnniversary())) right = i;
        }
        assertTrue("today's anniversary is one of the choices", right >= 0);
        int[] layouts = {R.id.layout_quiz_question_1, R.id.layout_quiz_question_2, R.id.layout_quiz_question_3};
        root.findViewById(layouts[right]).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_quiz_answer).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_quiz_question).getVisibility());
        assertEquals(answer.getAnniversary(), text(root, R.id.text_quiz_answer));
        assertEquals(answer.getDescription(), text(root, R.id.text_quiz_description));
        assertEquals("1/" + now.getActualMaximum(Calendar.DAY_OF_MONTH), text(root, R.id.text_quiz_accuracy_rate_of_the_month));
        ImageView chara = root.findViewById(R.id.img_quiz_chara);
        waitFor(() -> chara.getDrawable() != null
                && shadowOf(chara.getDrawable()).getCreatedFromResId() == R.drawable.quiz_chra_correct_0
                || chara.getDrawable() != null && shadowOf(chara.getDrawable()).getCreatedFromResId() == R.drawable.quiz_chra_correct_1);
    }
}
