package jp.norleren.android.ktodo;

import static jp.norleren.android.ktodo.TodoTestSupport.settle;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import jp.norleren.android.ktodo.activity.MainActivity;
import jp.norleren.android.ktodo.entity.db.HandMemoData;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.utils.KEditDbTodo;
import jp.norleren.android.ktodo.fragment.FuncTodoConfirmFragment;
import jp.norleren.android.ktodo.fragment.FuncTodoEditFragment;

/** Starts MainActivity and drives the Edit and Confirm screens the way a user does. */
abstract class EditConfirmTestBase {
    /**
     * E and C are the class keys passed to frag, in, text, shown and click to choose the Edit or
     * the Confirm fragment.
     */
    static final Class<FuncTodoEditFragment> E = FuncTodoEditFragment.class;
    static final Class<FuncTodoConfirmFragment> C = FuncTodoConfirmFragment.class;

    MainActivity a;
    Context ctx;

    @Before
    public void start() throws Exception {
        // The data is reset before the activity is built, so the activity starts on empty data.
        TodoTestSupport.reset();
        // setup() runs the activity through create, start and resume, so its fragments and views
        // exist before settle runs any posted work.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ctx = a.getApplicationContext();
        settle();
    }

    int function() {
        return TodoTestSupport.function(a);
    }

    <T extends Fragment> T frag(Class<T> c) {
        return TodoTestSupport.frag(a, c);
    }

    /**
     * Throws NullPointerException when the fragment is not attached or has no view, so callers use
     * it only while that screen is shown.
     */
    View in(Class<? extends Fragment> c, int id) {
        return frag(c).getView().findViewById(id);
    }

    String text(Class<? extends Fragment> c, int id) {
        return ((TextView) in(c, id)).getText().toString();
    }

    boolean shown(Class<? extends Fragment> c, int id) {
        return in(c, id).getVisibility() == View.VISIBLE;
    }

    void click(Class<? extends Fragment> c, int id) throws Exception {
        in(c, id).performClick();
        settle();
    }

    void process(int process, String todoId) throws Exception {
        Bundle b = null;
        if (todoId != null) {
            b = new Bundle();
            b.putString("key_todo_id", todoId);
        }
        a.process(process, b);
        settle();
    }

    /** The header's edit button, which opens a new todo (process 2). */
    void openNewTodo() throws Exception {
        a.findViewById(R.id.header_fragment).findViewById(R.id.layout_btn_edit_todo).performClick();
        settle();
    }

    /**
     * Returns null when no fragment carries the tag, and also when the fragment exists but
     * getDialog gives null.
     */
    Dialog dialogOf(String tag) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getDialog();
    }

    /** Opens the text dialog from the given view, types the text and presses OK. */
    void inputText(int openId, String s) throws Exception {
        click(E, openId);
        // The dialog is looked up by its fragment tag only after click has opened it and settled.
        AlertDialog d = (AlertDialog) dialogOf("EditTextDialogFragment");
        ((EditText) d.findViewById(R.id.text_dialog_edit_text)).setText(s);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    void pickDate(int buttonId, Calendar day) throws Exception {
        click(E, buttonId);
        // The picker is taken as the latest dialog Robolectric recorded, so the button click must
        // be what opened it; the Calendar month is zero-based, as updateDate also expects.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    void pickTime(int buttonId, int hour, int minute) throws Exception {
        click(E, buttonId);
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps a cell of the grid in the select dialog shown under the tag. */
    void pickGridItem(String tag, int position) throws Exception {
        GridView grid = (GridView) dialogOf(tag).findViewById(R.id.grid_view_select_grid);
        // The position doubles as the row id, and no row view is passed.
        grid.performItemClick(null, position, position);
        settle();
    }

    /** How many views with the id are on screen under the view. */
    static int countShown(View v, int id) {
        // A view that is not VISIBLE cuts off its whole subtree, so a match under a hidden parent
        // is not counted.
        if (v.getVisibility() != View.VISIBLE) {
            return 0;
        }
        // Counts the view itself plus each visible descendant with the id; a visible group holding
        // two visible matches and one gone match gives 2.
        int n = v.getId() == id ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += countShown(((ViewGroup) v).getChildAt(i), id);
            }
        }
        return n;
    }

    static void stroke(View pen, float x0, float y0, float x1, float y1) {
        // The three events share one down time and are 10 ms apart: down at the start, one move at
        // the midpoint, up at the end, so (0,0) to (100,50) moves through (50,25).
        long t = SystemClock.uptimeMillis();
        pen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    static Calendar today(int addDays, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Days are added before the time is set, so today(1, 9, 30) is tomorrow at 09:30:00.000 in
        // the default time zone, and Calendar.add rolls over month and year ends.
        c.add(Calendar.DAY_OF_MONTH, addDays);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Saves a todo the way Register does and returns its id. */
    String insert(TodoData t) throws Exception {
        // The numeric id returned by the save helper becomes the string form that process and
        // saved take.
        return String.valueOf(TodoTestSupport.save(ctx, t));
    }

    static HandMemoData page(String strokes) {
        // The stroke string is set unchanged on a fresh instance, which is returned.
        HandMemoData h = HandMemoData.getInstance();
        h.setHandMemo(strokes);
        return h;
    }

    TodoData saved(String id) throws Exception {
        // The id is parsed back to an int, so a non-numeric id throws NumberFormatException.
        return KEditDbTodo.getData(ctx, Integer.parseInt(id));
    }
}
