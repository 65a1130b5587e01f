package jp.norleren.android.ktodo;

import static jp.norleren.android.ktodo.TodoTestSupport.alarm;
import static jp.norleren.android.ktodo.TodoTestSupport.day;
import static jp.norleren.android.ktodo.TodoTestSupport.frag;
import static jp.norleren.android.ktodo.TodoTestSupport.function;
import static jp.norleren.android.ktodo.TodoTestSupport.png;
import static jp.norleren.android.ktodo.TodoTestSupport.resId;
import static jp.norleren.android.ktodo.TodoTestSupport.settle;
import static jp.norleren.android.ktodo.TodoTestSupport.text;
import static jp.norleren.android.ktodo.TodoTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.norleren.android.common.mng.ImageManager;
import jp.norleren.android.ktodo.activity.MainActivity;
import jp.norleren.android.ktodo.adapter.CustomFragmentPagerAdapter;
import jp.norleren.android.ktodo.consts.KConsts;
import jp.norleren.android.ktodo.entity.db.HandMemoData;
import jp.norleren.android.ktodo.entity.db.ImageMemoData;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.fragment.FuncDateTodoFragment;
import jp.norleren.android.ktodo.fragment.FuncInfoFragment;
import jp.norleren.android.ktodo.fragment.FuncSettingFragment;
import jp.norleren.android.ktodo.fragment.FuncTodoConfirmFragment;
import jp.norleren.android.ktodo.fragment.FuncTodoEditFragment;
import jp.norleren.android.ktodo.provider.KTodoProvider4x1;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditDbTodo;

/** Jobs of the main list screen, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainListJobsTest {
    /**
     * The controller is kept so tests can recreate the activity or pause, stop and destroy it; a
     * is fetched again after recreate.
     */
    ActivityController<MainActivity> controller;
    MainActivity a;

    @Before
    public void resetDb() {
        // Each test starts on an empty database.
        TodoTestSupport.reset();
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static void pref(String key, int value) {
        // commit writes synchronously, so an activity launched afterwards reads the value.
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putInt(key, value).commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TodoData todo(String title, int type, long date) {
        // From and to are set to -1 unless a test sets a real period, as Trip does below.
        TodoData d = TodoData.getInstance();
        d.setTitle(title);
        d.setType(type);
        d.setDate(date);
        d.setPeriodFrom(-1);
        d.setPeriodTo(-1);
        return d;
    }

    static int save(TodoData d) throws Exception {
        return TodoTestSupport.save(ctx(), d);
    }

    void launch() throws Exception {
        // setup runs create, start and resume, and settle then runs the queued work.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        settle();
    }

    View find(int id) {
        return frag(a, FuncDateTodoFragment.class).getView().findViewById(id);
    }

    /** Titles of the shown rows, section rows as "#title". */
    List<String> shown() {
        List<String> out = new ArrayList<String>();
        ListView lv = (ListView) find(R.id.my_list_view);
        // A hidden list yields an empty result instead of an error.
        if (lv.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Only children laid out on screen are read, so rows scrolled out of view are missing from
        // the result.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View r = lv.getChildAt(i);
            if (r.findViewById(R.id.layout_list_row_section).getVisibility() == View.VISIBLE) {
                out.add("#" + ((TextView) r.findViewById(R.id.text_section_title)).getText());
            } else {
                out.add(((TextView) r.findViewById(R.id.text_list_row_title)).getText().toString());
            }
        }
        return out;
    }

    View row(String title) {
        ListView lv = (ListView) find(R.id.my_list_view);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View r = lv.getChildAt(i);
            // Only rows with a visible data part can match, so a section row never matches even
            // when its text does.
            if (r.findViewById(R.id.layout_list_row_data).getVisibility() == View.VISIBLE
                    && title.equals(((TextView) r.findViewById(R.id.text_list_row_title)).getText().toString())) {
                return r;
            }
        }
        // The message lists what is shown, which separates a missing row from a wrong title.
        throw new AssertionError("no row " + title + " in " + shown());
    }

    void clickRow(String title) {
        ListView lv = (ListView) find(R.id.my_list_view);
        View r = row(title);
        // The position comes from the list itself, so the click reaches the adapter item behind
        // that row.
        int pos = lv.getPositionForView(r);
        lv.performItemClick(r, pos, lv.getItemIdAtPosition(pos));
        idle();
    }

    void longPressRow(String title) {
        ListView lv = (ListView) find(R.id.my_list_view);
        View r = row(title);
        int pos = lv.getPositionForView(r);
        // The long-click listener is called directly, with no touch timing;
        // holdingARowOpensOnlyItsMenu tests the real touch path.
        lv.getOnItemLongClickListener().onItemLongClick(lv, r, pos, lv.getItemIdAtPosition(pos));
        idle();
    }

    static void clickDialogItem(String label) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert dialog must be showing, and items are matched by exact text.
        assertTrue(d.isShowing());
        CharSequence[] items = shadowOf(d).getItems();
        for (int i = 0; i < items.length; i++) {
            if (label.contentEquals(items[i])) {
                shadowOf(d).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    void back() throws Exception {
        // onKeyDown must report Back as handled.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
    }

    View header(int id) {
        // The header fragment is found by its container id.
        return a.getSupportFragmentManager().findFragmentById(R.id.header_fragment).getView().findViewById(id);
    }

    // Job 1: the pager opens on the TODO tab, next to the calendar, in the theme's tab colour.
    @Test
    public void todoTabs() throws Exception {
        // Colour number 2 gives the pink active tab colour checked below.
        pref("pref_key_color_no", 2);
        launch();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter) pager.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("TODO", adapter.getPageTitle(0));
        assertEquals("Calendar", adapter.getPageTitle(1));
        assertEquals(0, pager.getCurrentItem());
        assertTrue(adapter.getFragment(0) instanceof FuncDateTodoFragment);
        PagerTabStrip strip = (PagerTabStrip) a.findViewById(R.id.strip);
        assertEquals(a.getResources().getColor(R.color.tab_active_pink), strip.getTabIndicatorColor());
    }

    // Job 1 (ja): the quiz tab comes first and the pager still opens on the TODO tab; comment turned off.
    @Test
    @Config(qualifiers = "+ja")
    public void todoTabsJapanese() throws Exception {
        pref("pref_key_display_comment", 0);
        launch();
        assertEquals(View.GONE, find(R.id.layout_comment).getVisibility());
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals(a.getString(R.string.str_todo_quiz), adapter.getPageTitle(0));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(adapter.getFragment(1) instanceof FuncDateTodoFragment);
    }
    // Job 2: today's todos and the memos, each row with its title, type, date, colour, icon and alert.
    @Test
    public void todayAndMemoList() throws Exception {
        TodoData t = todo("Pay bill", 1, day(0));
        t.setColorId(1);
        t.setIcon(3);
        save(t);
        // Pay bill is today, Old task yesterday, Later tomorrow, and Milk is a memo with date -1;
        // Later is left out of the Today list.
        save(todo("Old task", 1, day(-1)));
        save(todo("Later", 1, day(1)));
        save(todo("Milk", 0, -1));
        launch();
        assertEquals("[#Today, Old task, Pay bill, #Memo, Milk]", shown().toString());
        View r = row("Pay bill");
        assertTrue(((TextView) r.findViewById(R.id.text_list_row_type)).getText().toString().startsWith("Date:"));
        assertEquals(View.GONE, r.findViewById(R.id.text_list_row_alart).getVisibility());
        // Icon 3 shows icon_003_1, and colour id 1 shows the red row colour.
        assertEquals(R.drawable.icon_003_1, resId((ImageView) r.findViewById(R.id.img_todo_status)));
        assertEquals(a.getResources().getColor(R.color.todo_color_red),
                ((android.graphics.drawable.ColorDrawable) r.findViewById(R.id.layout_todo_color).getBackground()).getColor());
        TextView alert = (TextView) row("Old task").findViewById(R.id.text_list_row_alart);
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals(a.getString(R.string.str_alart_date_over), alert.getText().toString());
        assertEquals(View.GONE, row("Milk").findViewById(R.id.text_list_row_type).getVisibility());
        // The talking comment is for Japanese only.
        assertEquals(View.GONE, find(R.id.layout_comment).getVisibility());
    }

    // Job 3: "from tomorrow" lists the later todos, "today and memos" switches back.
    @Test
    public void futureList() throws Exception {
        save(todo("Today job", 1, day(0)));
        save(todo("Next week", 1, day(7)));
        save(todo("Tomorrow job", 1, day(1)));
        launch();
        find(R.id.btn_all).performClick();
        settle();
        assertEquals("[Tomorrow job, Next week]", shown().toString());
        find(R.id.btn_today_and_memo).performClick();
        settle();
        assertEquals("[#Today, Today job, #Memo, No todos]", shown().toString());
    }

    /** Every shown text of every row has room for its longest word, so none is squeezed into a column. */
    void assertRowTextsKeepWholeWords() {
        ListView lv = (ListView) find(R.id.my_list_view);
        for (int i = 0; i < lv.getChildCount(); i++) {
            for (int id : new int[] {R.id.text_list_row_type, R.id.text_list_row_date, R.id.text_list_row_alart}) {
                TextView t = (TextView) lv.getChildAt(i).findViewById(id);
                // The room is the width left after padding and compound drawables on both sides.
                int room = t.getWidth() - t.getTotalPaddingLeft() - t.getTotalPaddingRight();
                for (String word : t.getText().toString().split("\\s+")) {
                    // Hidden texts are skipped; every whitespace-separated word must measure no
                    // wider than the room, or it would break in the middle.
                    assertTrue(word + " in " + room + "px", !t.isShown() || t.getPaint().measureText(word) <= room);
                }
            }
        }
    }

    static Rect onScreen(View v) {
        // getLocationOnScreen fills x then y, and the rect spans the view's size from that point.
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    // Job 3 at 320dp: row texts read on whole lines, and the last row's Edit scrolls clear of "Add todo".
    @Test
    @Config(qualifiers = "w320dp-h480dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void narrowListsKeepRowTextsReadableAndTheLastEditTappable() throws Exception {
        // Types 2, 6 and 5 and a status-10 row give different type, date and alert texts, and
        // eight more jobs today make the list taller than a 480dp screen.
        TodoData period = todo("Trip", 2, day(7));
        period.setPeriodFrom(day(7));
        period.setPeriodTo(day(9));
        save(period);
        save(todo("Rent", 6, day(3)));
        save(todo("Pay bills", 5, day(0)));
        TodoData dropped = todo("Dropped", 1, day(0));
        dropped.setStatus(10);
        save(dropped);
        for (int i = 0; i < 8; i++) {
            save(todo("Job " + i, 1, day(0)));
        }
        save(todo("Milk", 0, day(0)));
        launch();
        assertRowTextsKeepWholeWords();
        ListView lv = (ListView) find(R.id.my_list_view);
        // Selecting the last position scrolls it into view, and idle lets the layout run.
        lv.setSelection(lv.getCount() - 1);
        idle();
        assertTrue(row("Dropped").findViewById(R.id.text_list_row_alart).isShown());
        assertRowTextsKeepWholeWords();
        View last = lv.getChildAt(lv.getChildCount() - 1);
        // The last child must be the last item, which proves the list reached its end.
        assertEquals(lv.getCount() - 1, lv.getPositionForView(last));
        Rect edit = onScreen(last.findViewById(R.id.layout_list_row_btn_edit_todo));
        assertTrue(last.findViewById(R.id.layout_list_row_btn_edit_todo).isShown());
        assertFalse(Rect.intersects(edit, onScreen(find(R.id.layout_btn_edit_todo))));
        assertTrue(edit.bottom <= onScreen(lv).bottom);

        find(R.id.btn_all).performClick();
        settle();
        // containsAll allows for rows that are not laid out at this width.
        assertTrue(shown().toString(), shown().containsAll(Arrays.asList("Trip", "Rent", "Pay bills")));
        assertRowTextsKeepWholeWords();
    }

    // Job 4: the quick memo saves a type-0 todo that the list then shows; a blank field saves nothing.
    @Test
    public void quickMemo() throws Exception {
        // Mini memo preference 1 shows the quick memo field.
        pref("pref_key_display_mini_memo", 1);
        launch();
        TextView empty = (TextView) find(R.id.my_list_comment);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(a.getString(R.string.str_empty), empty.getText().toString());
        assertEquals(View.VISIBLE, find(R.id.layout_mini_memo).getVisibility());
        EditText edit = (EditText) find(R.id.edit_mini_memo);
        // A field of spaces only saves nothing.
        edit.setText("   ");
        find(R.id.btn_mini_memo).performClick();
        settle();
        assertEquals(0, KEditDbTodo.getMemoData(ctx(), false).size());
        edit.setText(" Buy milk ");
        find(R.id.btn_mini_memo).performClick();
        settle();
        List<TodoData> memos = KEditDbTodo.getMemoData(ctx(), false);
        assertEquals(1, memos.size());
        // The saved title is trimmed of the surrounding spaces.
        assertEquals("Buy milk", memos.get(0).getTitle());
        assertEquals(0, memos.get(0).getType());
        // The field is emptied after a save.
        assertEquals("", edit.getText().toString());
        assertEquals("[#Today, No todos, #Memo, Buy milk]", shown().toString());
    }

    // Job 5: a row opens Confirm, its edit button and long-press open Edit, long-press deletes.
    @Test
    public void openEditDeleteFromList() throws Exception {
        save(todo("Call Ann", 1, day(0)));
        int id = save(todo("Keep me", 1, day(0)));
        launch();
        // Tapping a row opens Confirm, which is function 2.
        clickRow("Keep me");
        settle();
        assertEquals(2, function(a));
        assertEquals("Keep me", text(frag(a, FuncTodoConfirmFragment.class).getView(), R.id.text_todo_title));
        // process 10 goes back to the list, which is function 1.
        a.process(10, null);
        settle();
        assertEquals(1, function(a));
        // The row's edit button opens Edit, which is function 3.
        row("Call Ann").findViewById(R.id.layout_list_row_btn_edit_todo).performClick();
        settle();
        assertEquals(3, function(a));
        View edit = frag(a, FuncTodoEditFragment.class).getView();
        assertEquals("Call Ann", text(edit, R.id.text_todo_title));
        a.process(10, null);
        settle();
        longPressRow("Keep me");
        clickDialogItem(a.getString(R.string.str_edit));
        settle();
        assertEquals(3, function(a));
        assertEquals("Keep me", text(edit, R.id.text_todo_title));
        a.process(10, null);
        settle();
        longPressRow("Keep me");
        clickDialogItem(a.getString(R.string.str_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(a.getString(R.string.str_finish_delete), ShadowToast.getTextOfLatestToast());
        // getData gives null for the deleted id.
        assertNull(KEditDbTodo.getData(ctx(), id));
        assertEquals("[#Today, Call Ann, #Memo, No todos]", shown().toString());
    }

    // Job 5: holding a row opens its menu only; letting go does not also open Confirm behind it.
    @Test
    public void holdingARowOpensOnlyItsMenu() throws Exception {
        save(todo("Hold me", 1, day(0)));
        launch();
        ListView lv = (ListView) find(R.id.my_list_view);
        View title = row("Hold me").findViewById(R.id.text_list_row_title);
        Rect r = new Rect();
        // The title's rect is mapped into list coordinates, so the touch lands on that row.
        title.getDrawingRect(r);
        lv.offsetDescendantRectToMyCoords(title, r);
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        // Holding for one second passes the long-press timeout before the up event is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The menu is showing and the screen is still the list, function 1, so the release did not
        // also open Confirm.
        assertEquals(1, function(a));
    }

    // Job 6: the status icon toggles 0 <-> 9, showing the chosen completion stamp; cancelled rows stay.
    @Test
    public void doneToggle() throws Exception {
        // Done icon number 2 selects stamp_completion_02.
        pref("pref_key_done_icon_no", 2);
        TodoData t = todo("Run", 1, day(0));
        t.setIcon(5);
        int id = save(t);
        TodoData c = todo("Dropped", 1, day(0));
        c.setStatus(10);
        int cancelled = save(c);
        launch();
        ImageView icon = (ImageView) row("Run").findViewById(R.id.img_todo_status);
        row("Run").findViewById(R.id.layout_todo_status).performClick();
        // The tap starts an animation on the icon, and idle lets it and the status save finish.
        assertNotNull(icon.getAnimation());
        idle();
        assertEquals(9, KEditDbTodo.getData(ctx(), id).getStatus());
        assertEquals(R.drawable.stamp_completion_02, resId(icon));
        row("Run").findViewById(R.id.layout_todo_status).performClick();
        idle();
        assertEquals(0, KEditDbTodo.getData(ctx(), id).getStatus());
        assertEquals(R.drawable.icon_005_1, resId(icon));
        // A status-10 row keeps its status and its cancel stamp when tapped.
        row("Dropped").findViewById(R.id.layout_todo_status).performClick();
        idle();
        assertEquals(10, KEditDbTodo.getData(ctx(), cancelled).getStatus());
        assertEquals(R.drawable.stamp_cancel, resId((ImageView) row("Dropped").findViewById(R.id.img_todo_status)));
    }

    // Job 7: a row's hand memo opens the paged hand memo viewer, its picture the picture viewer.
    @Test
    public void memoViewers() throws Exception {
        TodoData t = todo("Sketch", 1, day(0));
        List<HandMemoData> pages = new ArrayList<HandMemoData>();
        for (int i = 0; i < 2; i++) {
            HandMemoData h = HandMemoData.getInstance();
            // Both pages get the same strokes, so the viewer pages as 1/2 and 2/2.
            h.setHandMemo("480,800,300,150_1,6,0.1,0.1,0.9,0.9");
            pages.add(h);
        }
        t.setHandMemos(pages);
        save(t);
        TodoData p = todo("Photo", 1, day(0));
        ImageMemoData img = ImageMemoData.getInstance();
        img.setImageMemo(png(40, 30));
        List<ImageMemoData> imgs = new ArrayList<ImageMemoData>();
        imgs.add(img);
        p.setImageMemos(imgs);
        save(p);
        launch();
        View memo = row("Sketch").findViewById(R.id.layout_list_row_hand_memo);
        assertEquals(View.VISIBLE, memo.getVisibility());
        View pen = memo.findViewById(R.id.pen_view_list_row_hand_memo);
        // The list thumbnail of a hand memo is half as tall as it is wide.
        assertEquals(pen.getLayoutParams().width / 2, pen.getLayoutParams().height);
        memo.performClick();
        idle();
        DialogFragment hand = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ScaleHandMemoDialogFragment");
        TextView page = (TextView) hand.getDialog().findViewById(R.id.text_dialog_page);
        assertEquals("1/2", page.getText().toString());
        // Next and prev change the page text at once, with no idle.
        hand.getDialog().findViewById(R.id.layout_dialog_page_next).performClick();
        assertEquals("2/2", page.getText().toString());
        hand.getDialog().findViewById(R.id.layout_dialog_page_prev).performClick();
        assertEquals("1/2", page.getText().toString());
        hand.getDialog().findViewById(R.id.btn_dialog_close).performClick();
        idle();
        // Close removes the dialog fragment.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("ScaleHandMemoDialogFragment"));
        ImageView pic = (ImageView) row("Photo").findViewById(R.id.img_list_row_pic);
        assertEquals(View.VISIBLE, pic.getVisibility());
        pic.performClick();
        idle();
        DialogFragment image = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ScaleImageMemoDialogFragment");
        ImageView big = (ImageView) image.getDialog().findViewById(R.id.img_dialog_image_memo);
        assertEquals(View.VISIBLE, big.getVisibility());
        // The picture viewer shows the 40x30 PNG at its width of 40.
        assertEquals(40, big.getDrawable().getIntrinsicWidth());
    }

    // Job 8 (ja): the talking comment shows a comment, flips its two frames and moves on when tapped.
    @Test
    @Config(qualifiers = "+ja")
    public void talkingComment() throws Exception {
        launch();
        assertEquals(View.VISIBLE, find(R.id.layout_comment).getVisibility());
        TextView text = (TextView) find(R.id.text_comment);
        String first = text.getText().toString();
        assertTrue(first.length() > 0);
        ImageView img = (ImageView) find(R.id.img_comment);
        int frame = resId(img);
        // The pair from KConsts that holds the frame shown now is found, and it stays null if none
        // holds it.
        int[] pair = null;
        for (int[] p : KConsts.COMMENT_ICON_ITEMS) {
            if (p[0] == frame || p[1] == frame) {
                pair = p;
            }
        }
        assertNotNull(pair);
        // waitFor polls until the frame changes, and the new frame must be the other one of the
        // same pair.
        waitFor(() -> resId(img) != frame);
        assertEquals(pair[0] == frame ? pair[1] : pair[0], resId(img));
        text.performClick();
        idle();
        // Tapping the text moves on to a different comment.
        assertNotEquals(first, text.getText().toString());
    }

    // Job 12: footer tabs and header buttons switch screens; Back returns, and closes the list.
    @Test
    public void headerAndFooter() throws Exception {
        Bundle todo = new Bundle();
        // The saved id is kept under key_todo_id for process 3 and process 2 later on.
        todo.putString("key_todo_id", String.valueOf(save(todo("Plan", 1, day(0)))));
        launch();
        View footer = a.getSupportFragmentManager().findFragmentById(R.id.footer_fragment).getView();
        assertEquals(View.VISIBLE, footer.findViewById(R.id.layout_footer_high_light_home).getVisibility());
        // The header is hidden on the list, then shown on Settings without its menu button.
        assertEquals(View.GONE, header(R.id.layout_header_root).getVisibility());
        footer.findViewById(R.id.layout_footer_setting).performClick();
        settle();
        assertEquals(4, function(a));
        assertTrue(frag(a, FuncSettingFragment.class).isVisible());
        assertEquals(View.VISIBLE, footer.findViewById(R.id.layout_footer_high_light_setting).getVisibility());
        assertEquals(View.INVISIBLE, footer.findViewById(R.id.layout_footer_high_light_home).getVisibility());
        assertEquals(View.VISIBLE, header(R.id.layout_header_root).getVisibility());
        assertEquals(View.GONE, header(R.id.layout_btn_menu).getVisibility());
        Bundle title = new Bundle();
        title.putString("key_header_text", "Hello");
        // process 11 sets the header title from key_header_text.
        a.process(11, title);
        assertEquals("Hello", ((TextView) header(R.id.text_header_title)).getText().toString());
        // Back from Settings returns to the list.
        back();
        assertEquals(1, function(a));
        footer.findViewById(R.id.layout_footer_info).performClick();
        settle();
        assertEquals(5, function(a));
        assertTrue(frag(a, FuncInfoFragment.class).isVisible());
        assertEquals(View.VISIBLE, footer.findViewById(R.id.layout_footer_high_light_info).getVisibility());
        header(R.id.btn_back).performClick();
        settle();
        assertEquals(1, function(a));
        header(R.id.layout_btn_edit_todo).performClick();
        settle();
        assertEquals(3, function(a));
        assertTrue(frag(a, FuncTodoEditFragment.class).isVisible());
        a.process(10, null);
        settle();
        header(R.id.layout_btn_menu).performClick();
        idle();
        clickDialogItem(a.getString(R.string.str_dialog_item_todo));
        assertEquals(3, function(a));
        a.process(10, null);
        settle();
        a.process(3, todo);
        a.process(2, todo);
        settle();
        back();
        assertEquals(2, function(a));
        back();
        assertEquals(1, function(a));
        footer.findViewById(R.id.layout_footer_home).performClick();
        settle();
        assertEquals(1, function(a));
        // Home on the list keeps the activity running, and Back on the list finishes it.
        assertFalse(a.isFinishing());
        back();
        assertTrue(a.isFinishing());
    }

    // Job 12: turned while Settings shows, the app opens again on one list, with no screen left below it.
    @Test
    public void turningTheScreenLeavesOneScreen() throws Exception {
        launch();
        a.findViewById(R.id.layout_footer_setting).performClick();
        settle();
        // recreate runs a full configuration change, and a must be fetched again because the
        // controller now holds a new activity.
        controller.recreate();
        a = controller.get();
        settle();
        // Only one screen remains in the content container, and Settings is not restored.
        assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.layout_main_content)).getChildCount());
        assertNull(frag(a, FuncSettingFragment.class));
        assertEquals(1, function(a));
    }

    // Job 12: on the Calendar page the header's menu button (process 13) opens the calendar's menu.
    @Test
    public void calendarMenu() throws Exception {
        // After launch, page 1 of the pager is the calendar in the default locale.
        launch();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        TextView month = (TextView) a.findViewById(R.id.text_calendar_month_title);
        String now = month.getText().toString();
        // Moving one month ahead changes the title, and the menu's init item brings it back.
        a.findViewById(R.id.layout_next).performClick();
        settle();
        assertNotEquals(now, month.getText().toString());
        header(R.id.layout_btn_menu).performClick();
        clickDialogItem(a.getString(R.string.str_dialog_item_calendar_init));
        settle();
        assertEquals(now, month.getText().toString());
        header(R.id.layout_btn_menu).performClick();
        clickDialogItem(a.getString(R.string.str_dialog_item_todo));
        settle();
        assertEquals(3, function(a));
        assertTrue(frag(a, FuncTodoEditFragment.class).isVisible());
    }

    // Job 13: leaving sets the midnight batch and notification alarms, clears caches, updates widgets.
    @Test
    public void leavingTheApp() throws Exception {
        // Notifications are on with a time set for slot 0 only, and a 4x1 widget bound as id 1
        // makes leaving start an update.
        pref("pref_key_todo_notification", 1);
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putString("pref_key_notification_time_0", "07:30").commit();
        shadowOf(AppWidgetManager.getInstance(ctx())).bindAppWidgetId(1, new ComponentName(ctx(), KTodoProvider4x1.class));
        launch();
        File cached = new File(a.getCacheDir(), "x.tmp");
        assertTrue(cached.createNewFile());
        assertNotNull(ImageManager.getInstance());
        // Tearing the activity down runs the work done on leaving.
        controller.pause().stop().destroy();
        idle();
        // Slot 0 gets an alarm, while slot 1, with no time set, gets none.
        assertNotNull(alarm(ctx(), "kid.ktodo.ACTION_TODO_NOTIFICATION_0"));
        assertNull(alarm(ctx(), "kid.ktodo.ACTION_TODO_NOTIFICATION_1"));
        // The batch alarm must fire within a minute of day(1) plus 1000 ms.
        assertTrue(Math.abs(alarm(ctx(), "kid.ktodo.ACTION_BATCH_TIME_0").triggerAtTime - (day(1) + 1000)) < 60000);
        assertFalse(cached.exists());
        // The cache file is removed and the ImageManager instance is cleared.
        assertNull(ImageManager.getImageManager());
        Intent service = shadowOf((Application) ctx()).getNextStartedService();
        // With a widget bound, the update service is started with ACTION_ALL_UPDATE.
        assertEquals("kid.ktodo.ACTION_ALL_UPDATE", service.getAction());
    }

    // Job 13: with notifications off, leaving cancels a notification alarm set before; no widget, no update.
    @Test
    public void leavingTheAppWithoutNotifications() throws Exception {
        pref("pref_key_todo_notification", 1);
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putString("pref_key_notification_time_1", "08:00").commit();
        // An alarm for slot 1 is set directly, and notifications are then turned off before
        // launch.
        KEdit.setAlarmService(ctx(), "kid.ktodo.ACTION_TODO_NOTIFICATION_1");
        pref("pref_key_todo_notification", 0);
        launch();
        controller.pause().stop().destroy();
        idle();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Only the batch alarm remains, so the slot 1 alarm was cancelled on leaving.
        assertEquals(1, alarms.size());
        assertEquals("kid.ktodo.ACTION_BATCH_TIME_0", shadowOf(alarms.get(0).operation).getSavedIntent().getAction());
        // With no widget bound, no update service is started.
        assertNull(shadowOf((Application) ctx()).getNextStartedService());
    }
}
