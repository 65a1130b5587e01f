package jp.norleren.android.ktodo;

import static jp.norleren.android.ktodo.TodoTestSupport.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.norleren.android.common.utils.ApplicationUtils;
import jp.norleren.android.ktodo.entity.db.HandMemoData;
import jp.norleren.android.ktodo.entity.db.ImageMemoData;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditDbTodo;
import jp.norleren.android.ktodo.view.KTodoPenView;

/** The rules the Edit and Confirm jobs rest on: date normalising, stroke strings, memo pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditConfirmRulesTest extends EditConfirmTestBase {

    @Test
    public void registerSavesEachTypeWithItsDatesNormalisedAndRepeatFlag() throws Exception {
        long[] day = KEdit.getDefaultDateNow();
        long[] month = KEdit.getNextMonthInfoNow();
        Calendar wed = today(0, 0, 0);
        // wed becomes the next Wednesday, or today if today is one.
        while (wed.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
            wed.add(Calendar.DAY_OF_MONTH, 1);
        }
        // {type, date, period from, period to, repeat}
        long[][] expected = {
            {0, -1, -1, -1, 0},
            {1, day[0], at(day[0], 9, 30), day[1], 0},
            {2, today(2, 0, 0).getTimeInMillis(), today(2, 9, 30).getTimeInMillis(), at(today(3, 0, 0).getTimeInMillis(), 23, 59) + 59999, 0},
            {3, wed.getTimeInMillis(), at(wed.getTimeInMillis(), 9, 30), at(wed.getTimeInMillis(), 23, 59) + 59999, 1},
            {4, month[0], at(month[0], 9, 30), month[1], 1},
            {5, month[2], at(month[2], 9, 30), month[3], 1},
            {6, day[0], at(day[0], 9, 30), day[1], 1},
        };
        // Type 0 stores -1 for all three dates with no repeat, and types 3 to 6 repeat; a type-2
        // period ends on its end date at 23:59 plus 59999 ms, that is 23:59:59.999.
        for (long[] e : expected) {
            int type = (int) e[0];
            openNewTodo();
            inputText(R.id.btn_edit_title, "type " + type);
            if (type == 3 || type == 6) {
                // A weekday is kept only for type 3; type 6 picks one first and must drop it.
                click(E, R.id.layout_type_3);
                click(E, R.id.btn_edit_day_of_week);
                AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
                days.getListView().performItemClick(null, 2, 2);
                days.dismiss();
                settle();
            }
            // The type indexes this array, so type 0 clicks layout_type_0.
            click(E, new int[] {R.id.layout_type_0, R.id.layout_type_1, R.id.layout_type_2, R.id.layout_type_3,
                    R.id.layout_type_4, R.id.layout_type_5, R.id.layout_type_6}[type]);
            if (type != 0) {
                pickTime(R.id.btn_edit_time_from, 9, 30);
            }
            if (type == 2) {
                pickDate(R.id.btn_edit_period_from, today(2, 0, 0));
                pickDate(R.id.btn_edit_period_to, today(3, 0, 0));
            }
            click(E, R.id.btn_register);
            assertEquals(1, function());
            TodoData s = saved(String.valueOf(KEditDbTodo.getDao(ctx).getLastInsertRow().get(0).getId()));
            String at = "type " + type;
            assertEquals(at, at, s.getTitle());
            assertEquals(at, type, s.getType());
            assertEquals(at, e[1], s.getDate());
            // getDateInfo must equal getDate for every type.
            assertEquals(at, e[1], s.getDateInfo());
            assertEquals(at, e[2], s.getPeriodFrom());
            assertEquals(at, e[3], s.getPeriodTo());
            assertEquals(at, e[4], s.getRepeatType());
            // Only type 3 keeps a weekday, stored as the Calendar constant in text; type 6 ends up
            // with an empty string.
            assertEquals(at, type == 3 ? String.valueOf(Calendar.WEDNESDAY) : "", s.getDayOfWeek());
        }
    }

    /**
     * Replaces the hour and minute of day and keeps its seconds and milliseconds, so at(midnight,
     * 9, 30) is 9:30:00.000 on that day.
     */
    static long at(long day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    /**
     * One stroke on a 200x100 view gives a header of screen width, screen height, view width and
     * view height, then after "_" the colour, the thickness and the points as fractions of the
     * view size.
     */
    @Test
    public void penViewStrokeStringsRoundTripThroughAnotherView() throws Exception {
        int[] screen = ApplicationUtils.getWindowPixcelSize(ctx);
        String header = screen[0] + "," + screen[1] + ",200,100";
        KTodoPenView pen = new KTodoPenView(ctx);
        pen.layout(0, 0, 200, 100);
        pen.setWriteFlg(true);
        pen.setPenColorNo(3);
        pen.setPenThickness(8);
        stroke(pen, 20, 10, 180, 90);
        // Points 20,10 and 180,90 on a 200x100 view give 0.1,0.1 and 0.9,0.9, with 0.5,0.5 between
        // them.
        String strokes = header + "_3,8,0.1,0.1,0.5,0.5,0.9,0.9";
        assertEquals(strokes, pen.getDrawListStr());

        KTodoPenView shown = new KTodoPenView(ctx);
        // The loaded view keeps the 200x100 size from the header even before it is laid out.
        shown.setDrawListStr(strokes, false);
        assertEquals(strokes, shown.getDrawListStr());
        assertArrayEquals(new int[] {200, 100}, shown.getDataViewSize());
        shown.layout(0, 0, 400, 200);
        stroke(shown, 0, 0, 10, 10);
        // The loaded view was never made writable, so a stroke leaves its string unchanged even at
        // a new 400x200 size.
        assertEquals("a view that is not writable ignores touches", strokes, shown.getDrawListStr());
        assertTrue(shown.undo());
        // Undo removes the one stroke, then returns false because only the header is left.
        assertFalse("the header is never undone", shown.undo());
        assertEquals(header, shown.getDrawListStr());

        KTodoPenView empty = new KTodoPenView(ctx);
        empty.layout(0, 0, 50, 40);
        // A null string leaves just a header built from the screen size and this view's 50x40
        // layout.
        empty.setDrawListStr(null, false);
        assertEquals(screen[0] + "," + screen[1] + ",50,40", empty.getDrawListStr());
    }

    /**
     * Hand-memo pages are saved with page indexes, and updates match stored rows to list
     * positions.
     */
    @Test
    public void memoPagesAreSavedReloadedInPageOrderAndUpdatedByPosition() throws Exception {
        TodoData t = TodoData.getInstance();
        t.setTitle("Pages");
        t.getHandMemos().add(page("p0"));
        t.getHandMemos().add(page("p1"));
        t.getHandMemos().add(page("p2"));
        ImageMemoData img = ImageMemoData.getInstance();
        img.setImageMemo(new byte[] {1, 2, 3});
        t.getImageMemos().add(img);
        String id = insert(t);

        TodoData s = saved(id);
        assertPages(s.getHandMemos(), id, "p0", "p1", "p2");
        assertArrayEquals(new byte[] {1, 2, 3}, s.getImageMemos().get(0).getImageMemo());
        int firstId = s.getHandMemos().get(0).getId();

        // Dropping the last page and editing the first must delete one row and update the other in
        // place, keeping its id.
        s.getHandMemos().remove(2);
        s.getHandMemos().get(0).setHandMemo("new");
        KEditDbTodo.updateInsertData(ctx, s);
        s = saved(id);
        assertPages(s.getHandMemos(), id, "new", "p1");
        assertEquals(firstId, s.getHandMemos().get(0).getId());

        // An appended page gets the next index, 2, and the image bytes are replaced.
        s.getHandMemos().add(page("p2 again"));
        s.getImageMemos().get(0).setImageMemo(new byte[] {9});
        KEditDbTodo.updateInsertData(ctx, s);
        s = saved(id);
        assertPages(s.getHandMemos(), id, "new", "p1", "p2 again");
        assertArrayEquals(new byte[] {9}, s.getImageMemos().get(0).getImageMemo());

        s.getHandMemos().clear();
        s.getImageMemos().clear();
        KEditDbTodo.updateInsertData(ctx, s);
        s = saved(id);
        assertEquals(0, s.getHandMemos().size());
        assertEquals(0, s.getImageMemos().size());
    }

    static void assertPages(List<HandMemoData> pages, String todoId, String... memos) {
        assertEquals(memos.length, pages.size());
        for (int i = 0; i < memos.length; i++) {
            assertEquals(memos[i], pages.get(i).getHandMemo());
            assertEquals(i, pages.get(i).getPageIndex());
            assertEquals(Integer.parseInt(todoId), pages.get(i).getTodoId());
        }
    }
}
