package jp.norleren.android.ktodo;

import static jp.norleren.android.ktodo.TodoTestSupport.alarm;
import static jp.norleren.android.ktodo.TodoTestSupport.byTitle;
import static jp.norleren.android.ktodo.TodoTestSupport.frag;
import static jp.norleren.android.ktodo.TodoTestSupport.resId;
import static jp.norleren.android.ktodo.TodoTestSupport.save;
import static jp.norleren.android.ktodo.TodoTestSupport.tap;
import static jp.norleren.android.ktodo.TodoTestSupport.text;
import static jp.norleren.android.ktodo.TodoTestSupport.todo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.activity.MainActivity;
import jp.norleren.android.ktodo.consts.KConsts;
import jp.norleren.android.ktodo.entity.db.HandMemoData;
import jp.norleren.android.ktodo.entity.db.ImageMemoData;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.fragment.FuncSettingFragment;
import jp.norleren.android.ktodo.utils.KEditDbHandMemo;
import jp.norleren.android.ktodo.utils.KEditDbImageMemo;

/** The settings screen, reached by the footer's setting tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private Context ctx;

    @Before
    public void setUp() {
        TodoTestSupport.reset();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Set by each openSettings call and used to read the header, so it always refers to the most
     * recently opened activity.
     */
    private MainActivity activity;

    /**
     * Builds a fresh MainActivity each time and returns the FuncSettingFragment's root view found
     * after tapping the setting tab.
     */
    private View openSettings() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during startup finish before the tab is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity.findViewById(R.id.layout_footer_setting));
        return frag(activity, FuncSettingFragment.class).getView();
    }

    private int pref(String key) {
        // -1 as the default tells an unset key apart from a stored 0, as at the display-comment
        // check where 0 means stored as off.
        return CommonUtility.getPrefernceIntData(ctx, key, -1);
    }

    private void setTime(View screen, int editButton, int hour, int minute) {
        tap(screen.findViewById(editButton));
        // The newest dialog is the one the edit button just raised; the cast fails if that button
        // opened anything other than a time picker.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted, so the preference and label are written before
        // the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsAreSavedAndShownAgain() {
        View s = openSettings();
        assertEquals("Settings", text(activity.findViewById(R.id.layout_header_root), R.id.text_header_title));
        assertEquals(View.GONE, s.findViewById(R.id.layout_setting_display_comment).getVisibility());

        tap(s.findViewById(R.id.layout_color_red));
        // Tapping red stores 7, moves the check mark from blue to red and repaints the header at
        // once, without reopening the screen.
        assertEquals(7, pref("pref_key_color_no"));
        assertEquals(R.drawable.check_on, resId(s.findViewById(R.id.img_check_color_red)));
        assertEquals(R.drawable.check_off, resId(s.findViewById(R.id.img_check_color_blue)));
        assertEquals(ctx.getColor(R.color.background_header_red),
                ((ColorDrawable) activity.findViewById(R.id.layout_header_root).getBackground()).getColor());

        SeekBar bar = s.findViewById(R.id.seekbar_font_size);
        // 20 is the bar's position when no font size has been saved.
        assertEquals(20, bar.getProgress());
        // The stored value is not the raw progress: 35 is written as 15, and the sample text then
        // measures 15.5.
        bar.setProgress(35);
        assertEquals(15, pref("pref_key_font_size"));
        assertEquals(15.5f, ((TextView) s.findViewById(R.id.text_font_size_sample)).getTextSize(), 0.01f);

        tap(s.findViewById(R.id.checkbox_display_mini_memo));
        tap(s.findViewById(R.id.checkbox_notification_plus_memo));
        tap(s.findViewById(R.id.checkbox_display_comment));   // checked while unset: now off
        // The 300 row is stored as 4.
        tap(s.findViewById(R.id.layout_retention_period_300));
        setTime(s, R.id.btn_edit_notification_time_2, 7, 5);
        assertEquals(1, pref("pref_key_display_mini_memo"));
        assertEquals(1, pref("pref_key_todo_notification_plus_memo"));
        assertEquals(0, pref("pref_key_display_comment"));
        assertEquals(4, pref("pref_key_todo_retention_period"));
        // The time is stored as a zero-padded string under the second notification key: 7 and 5
        // become "07:05".
        assertEquals("07:05", CommonUtility.getPrefernceStringData(ctx, KConsts.PREF_KEY_NOTIFICATION_TIME[1], ""));

        View again = openSettings();
        assertEquals(R.drawable.check_on, resId(again.findViewById(R.id.img_check_color_red)));
        assertEquals(R.drawable.check_off, resId(again.findViewById(R.id.img_check_color_blue)));
        assertEquals(35, ((SeekBar) again.findViewById(R.id.seekbar_font_size)).getProgress());
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_display_mini_memo)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_notification_plus_memo)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.checkbox_display_comment)).isChecked());
        // The notification switch was never tapped, so it must still read off after the reopen.
        assertFalse(((CheckBox) again.findViewById(R.id.checkbox_todo_notification)).isChecked());
        assertEquals(R.drawable.check_on, resId(again.findViewById(R.id.img_check_retention_period_300)));
        assertEquals(R.drawable.check_off, resId(again.findViewById(R.id.img_check_retention_period_50)));
        // Slot 1 was never given a time, so its label falls back to "Not set".
        assertEquals("Not set", text(again, R.id.text_notification_time_1));
        assertEquals("07:05", text(again, R.id.text_notification_time_2));
        assertEquals(ctx.getColor(R.color.background_header_red),
                ((ColorDrawable) activity.findViewById(R.id.layout_header_root).getBackground()).getColor());
    }

    @Test
    @Config(qualifiers = "ja")
    public void commentRowIsShownForJapanese() {
        View s = openSettings();
        // Under the default locale the same row is hidden, as checked in the first test.
        assertEquals(View.VISIBLE, s.findViewById(R.id.layout_setting_display_comment).getVisibility());
    }

    @Test
    public void completionStampIsChosenFromTheStampDialog() {
        View s = openSettings();
        // Before any choice the screen shows stamp 00.
        assertEquals(R.drawable.stamp_completion_00, resId(s.findViewById(R.id.img_stamp_status)));
        tap(s.findViewById(R.id.btn_select_icon));
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.grid_view_select_grid);
        // The picker offers one cell per entry of DONE_TODO_ICON_ITEMS.
        assertEquals(KConsts.DONE_TODO_ICON_ITEMS.length, grid.getAdapter().getCount());
        // Clicking position 2 must store 2, switch the preview to stamp 02 and close the dialog.
        grid.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pref("pref_key_done_icon_no"));
        assertEquals(R.drawable.stamp_completion_02, resId(s.findViewById(R.id.img_stamp_status)));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deleteAllDataRemovesTodosAndMemosAfterConfirming() throws Exception {
        TodoData withMemos = todo("with memos", 1, 0, System.currentTimeMillis());
        HandMemoData hand = HandMemoData.getInstance();
        hand.setHandMemo("1,2,3");
        ImageMemoData pic = ImageMemoData.getInstance();
        pic.setImageMemo(new byte[] {1, 2, 3});
        withMemos.setHandMemos(new java.util.ArrayList<>(Collections.singletonList(hand)));
        withMemos.setImageMemos(new java.util.ArrayList<>(Collections.singletonList(pic)));
        save(ctx, withMemos);
        save(ctx, todo("a memo", 0, 0, 0));
        assertEquals(1, KEditDbHandMemo.getAllData(ctx).size());
        assertEquals(1, KEditDbImageMemo.getAllData(ctx).size());

        View s = openSettings();
        tap(s.findViewById(R.id.btn_all_delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Nothing is deleted until the confirmation's positive button is pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(byTitle(ctx, "with memos"));
        assertNull(byTitle(ctx, "a memo"));
        assertTrue(KEditDbHandMemo.getAllData(ctx).isEmpty());
        assertTrue(KEditDbImageMemo.getAllData(ctx).isEmpty());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationSwitchAndTimesSetAndCancelTheAlarms() {
        String[] actions = KConsts.ACTION_TODO_NOTIFICATION;
        View s = openSettings();
        // A time set while the switch is off is saved but must not schedule an alarm.
        setTime(s, R.id.btn_edit_notification_time_1, 8, 30);
        assertNull("notifications still off", alarm(ctx, actions[0]));

        // Turning the switch on schedules an alarm for each slot that already has a time, here
        // slot 1.
        tap(s.findViewById(R.id.checkbox_todo_notification));
        assertEquals(1, pref("pref_key_todo_notification"));
        assertNotNull(alarm(ctx, actions[0]));

        // Clearing a slot cancels its alarm and resets its label.
        tap(s.findViewById(R.id.btn_clear_notification_time_1));
        assertNull(alarm(ctx, actions[0]));
        assertEquals("Not set", text(s, R.id.text_notification_time_1));

        // With the switch on, setting slot 3 schedules its alarm at once.
        setTime(s, R.id.btn_edit_notification_time_3, 21, 0);
        assertNotNull(alarm(ctx, actions[2]));
        assertEquals("21:00", text(s, R.id.text_notification_time_3));

        // Turning the switch off stores 0 and cancels the alarms still set.
        tap(s.findViewById(R.id.checkbox_todo_notification));
        assertEquals(0, pref("pref_key_todo_notification"));
        assertNull(alarm(ctx, actions[2]));
    }
}
