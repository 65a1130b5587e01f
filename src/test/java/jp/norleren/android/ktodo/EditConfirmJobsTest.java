/*
 * Drives the Edit and Confirm screens under Robolectric and checks both what the views show and
 * what KEditDbTodo reads back from the store. The tests use clicks, dialog and grid picks, and
 * faked activity results for speech and gallery requests. Within a test the steps run in order,
 * and settle() follows actions whose effects are posted, such as dialog buttons and returned
 * results. pickPicture, share, colour, decode and speech are small helpers that several tests
 * reuse.
 */
package jp.norleren.android.ktodo;

import static jp.norleren.android.ktodo.TodoTestSupport.png;
import static jp.norleren.android.ktodo.TodoTestSupport.resId;
import static jp.norleren.android.ktodo.TodoTestSupport.settle;
import static jp.norleren.android.ktodo.TodoTestSupport.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.norleren.android.common.utils.CommonEdit;
import jp.norleren.android.ktodo.consts.KConsts;
import jp.norleren.android.ktodo.entity.SelectColorData;
import jp.norleren.android.ktodo.entity.SelectIconData;
import jp.norleren.android.ktodo.entity.db.HandMemoData;
import jp.norleren.android.ktodo.entity.holder.SelectColorHolder;
import jp.norleren.android.ktodo.entity.holder.SelectIconHolder;
import jp.norleren.android.ktodo.entity.db.ImageMemoData;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.fragment.FuncDateTodoFragment;
import jp.norleren.android.ktodo.utils.KEditDbTodo;
import jp.norleren.android.ktodo.view.KTodoPenView;

/** One test per job of the Edit and Confirm screens, each started from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditConfirmJobsTest extends EditConfirmTestBase {

    /**
     * Checks the text dialog: copy puts the text on the clipboard as typed, clear empties the
     * field, and OK stores the text trimmed of its outer spaces; the content field is then filled
     * through the shared inputText path.
     */
    @Test
    public void textDialogStoresTrimmedTextClearsAndCopies() throws Exception {
        openNewTodo();
        // function() is 3 while Edit is up; later asserts read 2 once Confirm is showing and 1
        // after a registration returns to the list.
        assertEquals(3, function());
        click(E, R.id.text_todo_title);
        AlertDialog d = (AlertDialog) dialogOf("EditTextDialogFragment");
        EditText field = (EditText) d.findViewById(R.id.text_dialog_edit_text);
        field.setText("  Buy milk ");
        d.findViewById(R.id.text_dialog_copy).performClick();
        ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy keeps the leading and trailing spaces, so only the stored value is trimmed.
        assertEquals("  Buy milk ", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(ctx.getString(R.string.str_copied), ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.text_dialog_clear).performClick();
        assertEquals("", field.getText().toString());
        // The text is typed again after clearing so the positive button has spaces to trim.
        field.setText("  Buy milk ");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's result reach the screen before the title is read.
        settle();
        // "  Buy milk " is stored as "Buy milk".
        assertEquals("Buy milk", text(E, R.id.text_todo_title));

        inputText(R.id.btn_edit_content, "two bottles");
        assertEquals("two bottles", text(E, R.id.text_todo_content));
    }

    @Test
    public void newTodoWithDateTimeAndImportanceIsRegisteredAndListed() throws Exception {
        openNewTodo();
        inputText(R.id.btn_edit_title, "Dentist");
        // The date row stays hidden until type 1 is chosen.
        assertFalse(shown(E, R.id.layout_date));
        click(E, R.id.layout_type_1);
        assertTrue(shown(E, R.id.layout_date));
        assertTrue(shown(E, R.id.layout_time));
        // today(0, 0, 0) is midnight of the current day, which is the value the saved date must
        // equal below.
        Calendar day = today(0, 0, 0);
        pickDate(R.id.btn_edit_date, day);
        assertEquals(CommonEdit.changeDateFormatForUserFormat(ctx, day.getTimeInMillis()), text(E, R.id.text_todo_date));
        pickTime(R.id.btn_edit_time_from, 9, 30);
        pickTime(R.id.btn_edit_time_to, 10, 15);
        assertEquals("09:30", text(E, R.id.text_todo_time_from));
        assertEquals("10:15", text(E, R.id.text_todo_time_to));
        click(E, R.id.checkbox_important);
        assertTrue(((CheckBox) in(E, R.id.checkbox_important)).isChecked());

        click(E, R.id.btn_register);
        assertEquals(ctx.getString(R.string.str_finish_register), ShadowToast.getTextOfLatestToast());
        assertEquals(1, function());
        List<TodoData> all = KEditDbTodo.getAllData(ctx);
        assertEquals(1, all.size());
        TodoData t = all.get(0);
        assertEquals("Dentist", t.getTitle());
        assertEquals(1, t.getType());
        // The checked important box is saved as level 1.
        assertEquals(1, t.getLevel());
        assertEquals(day.getTimeInMillis(), t.getDate());
        assertEquals(today(0, 9, 30).getTimeInMillis(), t.getPeriodFrom());
        // The end time is stored at the last millisecond of its minute: 10:15 plus 59999 ms is
        // 10:15:59.999, so the whole 10:15 minute is covered.
        assertEquals(today(0, 10, 15).getTimeInMillis() + 59999, t.getPeriodTo());
        // After registering, the date list fragment shows the new title.
        assertTrue(showsText(frag(FuncDateTodoFragment.class).getView(), "Dentist"));
    }

    /**
     * Each refused register shows its own toast; the final asserts show that Edit stays open and
     * no row was written.
     */
    @Test
    public void registerRefusesNoTitleNoWeekdayAndReversedTimesOrPeriod() throws Exception {
        openNewTodo();
        click(E, R.id.btn_register);
        assertEquals(ctx.getString(R.string.str_error_input_title), ShadowToast.getTextOfLatestToast());
        inputText(R.id.btn_edit_title, "X");

        // Type 3 needs a weekday, so registering without one is refused.
        click(E, R.id.layout_type_3);
        assertTrue(shown(E, R.id.layout_day_of_week));
        click(E, R.id.btn_register);
        assertEquals(ctx.getString(R.string.str_error_input_day_of_week), ShadowToast.getTextOfLatestToast());
        click(E, R.id.btn_edit_day_of_week);
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        // List position 2 shows as Wednesday, as the assert after settle() confirms.
        days.getListView().performItemClick(null, 2, 2);
        days.dismiss();
        settle();
        assertEquals(ctx.getString(R.string.str_wed), text(E, R.id.text_todo_day_of_week));

        // From 20:00 to 08:00 runs backwards and is refused with the time-relation message.
        click(E, R.id.layout_type_1);
        pickTime(R.id.btn_edit_time_from, 20, 0);
        pickTime(R.id.btn_edit_time_to, 8, 0);
        click(E, R.id.btn_register);
        assertEquals(ctx.getString(R.string.str_error_input_relation_time), ShadowToast.getTextOfLatestToast());

        // Type 2 switches to period dates; a start three days ahead and an end one day ahead are
        // out of order and fail with the date-relation message.
        click(E, R.id.layout_type_2);
        assertTrue(shown(E, R.id.layout_period_from));
        pickDate(R.id.btn_edit_period_from, today(3, 0, 0));
        pickDate(R.id.btn_edit_period_to, today(1, 0, 0));
        click(E, R.id.btn_register);
        assertEquals(ctx.getString(R.string.str_error_input_relation_date), ShadowToast.getTextOfLatestToast());
        // After all three refusals Edit is still up and the table is empty.
        assertEquals(3, function());
        assertEquals(0, KEditDbTodo.getAllData(ctx).size());
    }

    @Test
    public void editLoadsSavedTodoWithMemoUpdatesItAndCancelReturnsToConfirm() throws Exception {
        TodoData t = TodoData.getInstance();
        t.setTitle("Old");
        t.setMemo("note");
        // A page string is a header of four numbers, an underscore, then stroke data, the same
        // layout the rules test builds.
        t.getHandMemos().add(page("320,470,200,100_1,6,0.1,0.1,0.5,0.5"));
        String id = insert(t);

        // process(2, id) opens Edit for this id directly.
        process(2, id);
        assertEquals("Old", text(E, R.id.text_todo_title));
        assertEquals("note", text(E, R.id.text_todo_content));
        assertTrue(shown(E, R.id.layout_confirm_hand_memo_1));
        inputText(R.id.text_todo_title, "New");
        click(E, R.id.btn_register);
        assertEquals(ctx.getString(R.string.str_finish_update), ShadowToast.getTextOfLatestToast());
        TodoData s = saved(id);
        assertEquals("New", s.getTitle());
        assertEquals("note", s.getMemo());
        assertEquals(1, s.getHandMemos().size());
        assertEquals("320,470,200,100_1,6,0.1,0.1,0.5,0.5", s.getHandMemos().get(0).getHandMemo());

        // Reopening shows the updated title, and Cancel returns to Confirm, which shows it too.
        process(2, id);
        assertEquals("New", text(E, R.id.text_todo_title));
        click(E, R.id.btn_cancel);
        assertEquals(2, function());
        assertEquals("New", text(C, R.id.text_todo_title));
    }

    /**
     * Picks an icon and a colour from grid dialogs, starting from the list fragment's add button
     * instead of openNewTodo.
     */
    @Test
    public void iconAndColourChosenInDialogsAreShownAndSaved() throws Exception {
        frag(FuncDateTodoFragment.class).getView().findViewById(R.id.layout_btn_edit_todo).performClick();
        settle();
        assertEquals(3, function());
        inputText(R.id.btn_edit_title, "Colours");
        click(E, R.id.btn_select_icon);
        GridView icons = (GridView) dialogOf("SelectIconDialogFragment").findViewById(R.id.grid_view_select_grid);
        // The grid has one cell per row of KConsts.SELECT_ICON_ITEMS.
        assertEquals(KConsts.SELECT_ICON_ITEMS.length, icons.getAdapter().getCount());
        pickGridItem("SelectIconDialogFragment", 5);
        // Picking a cell closes the dialog.
        assertEquals(null, dialogOf("SelectIconDialogFragment"));
        // Column 1 of an item row is the drawable shown, and column 0 is the value saved, as
        // checked at the end.
        assertEquals(KConsts.SELECT_ICON_ITEMS[5][1], resId(in(E, R.id.img_todo_icon)));
        // Tapping the icon itself reopens the picker, and the second pick (7) replaces the first
        // (5).
        click(E, R.id.img_todo_icon);
        pickGridItem("SelectIconDialogFragment", 7);
        assertEquals(KConsts.SELECT_ICON_ITEMS[7][1], resId(in(E, R.id.img_todo_icon)));

        click(E, R.id.btn_select_color);
        assertEquals(KConsts.SELECT_COLOR_ITEMS.length,
                ((GridView) dialogOf("SelectColorDialogFragment").findViewById(R.id.grid_view_select_grid)).getAdapter().getCount());
        pickGridItem("SelectColorDialogFragment", 2);
        assertEquals(ctx.getResources().getColor(KConsts.SELECT_COLOR_ITEMS[2][1]),
                ((ColorDrawable) in(E, R.id.layout_todo_color).getBackground()).getColor());

        click(E, R.id.btn_register);
        TodoData s = KEditDbTodo.getMemoData(ctx, false).get(0);
        assertEquals(KConsts.SELECT_ICON_ITEMS[7][0], s.getIcon());
        // Both saved values come from column 0 of the last picks: icon 7 and colour 2.
        assertEquals(KConsts.SELECT_COLOR_ITEMS[2][0], s.getColorId());
    }

    /**
     * Binds null and then a real item into the same holder, as a recycled grid cell would receive
     * them; the cell must be visible again once the real item is bound.
     */
    @Test
    public void colourAndIconCellsReusedAfterABlankShowTheirItem() throws Exception {
        View v = View.inflate(ctx, R.layout.grid_view_select_color, null);
        SelectColorHolder h = SelectColorHolder.getInstance();
        h.findView(v);
        // setData accepts null data without throwing.
        h.setData(ctx, null);
        SelectColorData d = SelectColorData.getInstance();
        d.setColor(KConsts.SELECT_COLOR_ITEMS[2][1]);
        h.setData(ctx, d);
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_select_color).getVisibility());
        View w = View.inflate(ctx, R.layout.grid_view_select_icon, null);
        SelectIconHolder i = SelectIconHolder.getInstance();
        i.findView(w);
        i.setData(ctx, null);
        SelectIconData icon = SelectIconData.getInstance();
        icon.setImageId(KConsts.SELECT_ICON_ITEMS[5][1]);
        i.setData(ctx, icon);
        assertEquals(View.VISIBLE, w.findViewById(R.id.img_select_icon).getVisibility());
    }

    /**
     * A speech result is appended with no space added, so "Buy" plus "milk" gives "Buymilk"; on
     * the empty content field the result becomes the whole text.
     */
    @Test
    public void voiceResultIsAppendedToTitleAndContent() throws Exception {
        openNewTodo();
        inputText(R.id.btn_edit_title, "Buy");
        click(E, R.id.btn_edit_title_speak);
        // The button starts recognition for a result, which the shadow records so the test can
        // answer it.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, speech("milk"));
        settle();
        assertEquals("Buymilk", text(E, R.id.text_todo_title));

        click(E, R.id.btn_edit_content_speak);
        asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, speech("call back"));
        settle();
        assertEquals("call back", text(E, R.id.text_todo_content));
    }

    /** Chooses a picture of this size and colour on Edit, handed back as the gallery does. */
    void pickPicture(int w, int h, int colour) throws Exception {
        // The picture is written as a real PNG in the cache directory and returned as a file Uri,
        // so the screen decodes an image of exactly this size and colour.
        File png = new File(ctx.getCacheDir(), "pick.png");
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(E, R.id.btn_select_image);
        // The request must be GET_CONTENT for any image type.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("image/*", asked.getType());
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        settle();
    }

    /**
     * Returns the centre pixel of an ImageView's bitmap; the test pictures are one solid colour,
     * so this pixel tells which picture is shown. Any drawable other than a BitmapDrawable throws
     * ClassCastException.
     */
    static int colour(View image) {
        Bitmap b = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void pictureIsPickedShownSavedAndCleared() throws Exception {
        openNewTodo();
        inputText(R.id.btn_edit_title, "Pic");
        pickPicture(40, 30, Color.BLACK);
        assertTrue(shown(E, R.id.img_pic));
        click(E, R.id.btn_register);
        String id = String.valueOf(KEditDbTodo.getMemoData(ctx, false).get(0).getId());
        byte[] pic = saved(id).getImageMemos().get(0).getImageMemo();
        // The stored bytes decode to a bitmap 40 pixels wide, the width that was picked.
        assertEquals(40, decode(pic).getWidth());

        process(2, id);
        assertTrue(shown(E, R.id.img_pic));
        click(E, R.id.btn_clear_image);
        assertFalse(shown(E, R.id.img_pic));
        click(E, R.id.btn_register);
        assertEquals(0, saved(id).getImageMemos().size());
    }

    /**
     * A new pick is shown on Edit but dropped by Cancel: Confirm and the list keep the saved red
     * picture until a green pick is registered.
     */
    @Test
    public void aPictureChosenThenCancelledLeavesTheSavedOneOnConfirmAndList() throws Exception {
        openNewTodo();
        inputText(R.id.btn_edit_title, "Pic");
        pickPicture(120, 80, Color.RED);
        click(E, R.id.btn_register);
        String id = String.valueOf(KEditDbTodo.getMemoData(ctx, false).get(0).getId());
        // process(3, id) opens Confirm for this id, and Edit is then reached through its edit
        // button.
        process(3, id);
        click(C, R.id.btn_edit);
        pickPicture(100, 100, Color.GREEN);
        assertEquals(Color.GREEN, colour(in(E, R.id.img_pic)));
        click(E, R.id.btn_cancel);
        assertEquals(2, function());
        assertEquals(Color.RED, colour(in(C, R.id.img_pic)));
        // process(1, null) shows the list, and the row checked is the last visible child.
        process(1, null);
        ListView list = (ListView) frag(FuncDateTodoFragment.class).getView().findViewById(R.id.my_list_view);
        View row = list.getChildAt(list.getChildCount() - 1);
        assertEquals("Pic", ((TextView) row.findViewById(R.id.text_list_row_title)).getText().toString());
        assertEquals(Color.RED, colour(row.findViewById(R.id.img_list_row_pic)));

        process(3, id);
        click(C, R.id.btn_edit);
        pickPicture(100, 100, Color.GREEN);
        click(E, R.id.btn_register);
        process(3, id);
        assertEquals(Color.GREEN, colour(in(C, R.id.img_pic)));
    }

    @Test
    public void handMemoPagesAreDrawnKeptSavedAndShownOnConfirmAndList() throws Exception {
        openNewTodo();
        click(E, R.id.btn_handwriting_memo_edit);
        assertTrue(shown(E, R.id.layout_root_edit_hand_memo));
        assertFalse(shown(E, R.id.layout_edit_main));
        assertEquals("1/1", text(E, R.id.text_edit_hand_memo_page));
        KTodoPenView pen = (KTodoPenView) in(E, R.id.pen_view_edit_hand_memo);
        ((SeekBar) in(E, R.id.seekbar_thickness)).setProgress(8);
        // Progress 8 shows as thickness 10.
        assertEquals("10", text(E, R.id.text_pen_thickness_size));
        click(E, R.id.layout_pen_color);
        assertEquals(KConsts.SELECT_PEN_COLOR_ITEMS.length,
                ((GridView) dialogOf("SelectColorDialogFragment").findViewById(R.id.grid_view_select_grid)).getAdapter().getCount());
        pickGridItem("SelectColorDialogFragment", 1);
        // getPenColorNo returns column 0 of the picked pen-colour row.
        assertEquals(KConsts.SELECT_PEN_COLOR_ITEMS[1][0], pen.getPenColorNo());

        // After two strokes and one undo, the draw list holds the header entry and the first
        // stroke; that stroke's entry starts with "2,10,", the second field being the thickness 10
        // shown above.
        stroke(pen, 10, 10, 100, 100);
        stroke(pen, 50, 10, 60, 90);
        click(E, R.id.layout_hand_memo_undo);
        assertEquals(2, pen.getDrawList().size());
        assertTrue(pen.getDrawList().get(1).startsWith("2,10,"));
        String first = pen.getDrawListStr();
        click(E, R.id.layout_hand_memo_page_next);
        assertEquals("2/2", text(E, R.id.text_edit_hand_memo_page));
        stroke(pen, 20, 20, 80, 80);
        // Deleting a page clears its strokes but keeps the page, so the next step opens a new page
        // 3 of 3.
        click(E, R.id.layout_hand_memo_page_delete);
        assertEquals(0, pen.getDrawList().size());
        click(E, R.id.layout_hand_memo_page_next);
        assertEquals("3/3", text(E, R.id.text_edit_hand_memo_page));
        stroke(pen, 30, 60, 90, 20);
        String third = pen.getDrawListStr();
        click(E, R.id.layout_hand_memo_page_prev);
        assertEquals("2/3", text(E, R.id.text_edit_hand_memo_page));
        // Two steps back reach page 1 with its strokes intact.
        click(E, R.id.layout_hand_memo_page_prev);
        assertEquals(first, pen.getDrawListStr());

        // OK returns to the main Edit layout, where only pages with strokes get a preview, so two
        // of the three show.
        click(E, R.id.btn_hand_memo_ok);
        assertTrue(shown(E, R.id.layout_edit_main));
        assertTrue(shown(E, R.id.layout_confirm_hand_memo_1));
        assertTrue(shown(E, R.id.layout_confirm_hand_memo_2));
        assertFalse(shown(E, R.id.layout_confirm_hand_memo_3));
        click(E, R.id.btn_register);
        TodoData s = KEditDbTodo.getMemoData(ctx, false).get(0);
        // With no title typed, register still saves, using a title that starts with "memo_".
        assertTrue(s.getTitle().startsWith("memo_"));
        String id = String.valueOf(s.getId());
        List<HandMemoData> pages = saved(id).getHandMemos();
        // The emptied page 2 is not saved, so the third page is stored with page index 1.
        assertEquals(2, pages.size());
        assertEquals(first, pages.get(0).getHandMemo());
        assertEquals(third, pages.get(1).getHandMemo());
        assertEquals(1, pages.get(1).getPageIndex());
        assertEquals(1, countShown(frag(FuncDateTodoFragment.class).getView(), R.id.layout_list_row_hand_memo));

        process(3, id);
        // Confirm rebuilds the second saved page from its stored stroke string.
        assertTrue(shown(C, R.id.layout_confirm_hand_memo_2));
        assertFalse(shown(C, R.id.layout_confirm_hand_memo_3));
        assertEquals(third, ((KTodoPenView) in(C, R.id.pen_view_confirm_hand_memo_2)).getDrawListStr());
    }

    @Test
    public void confirmShowsTodoAndStatusButtonsSaveStatusWithStamp() throws Exception {
        TodoData t = TodoData.getInstance();
        t.setTitle("Report");
        t.setMemo("Write it");
        t.setLevel(1);
        t.setType(2);
        t.setIcon(3);
        t.setColorId(1);
        t.setPeriodFrom(today(0, 9, 0).getTimeInMillis());
        t.setPeriodTo(today(2, 18, 0).getTimeInMillis());
        t.getHandMemos().add(page("320,470,200,100_1,6,0.1,0.1,0.5,0.5"));
        ImageMemoData img = ImageMemoData.getInstance();
        img.setImageMemo(png(40, 30));
        t.getImageMemos().add(img);
        String id = insert(t);

        process(3, id);
        assertEquals(2, function());
        TextView title = (TextView) in(C, R.id.text_todo_title);
        assertEquals("Report", title.getText().toString());
        // Level 1 shows the title in red.
        assertEquals(ctx.getResources().getColor(R.color.red), title.getCurrentTextColor());
        assertEquals("Write it", text(C, R.id.text_todo_content));
        assertEquals(ctx.getString(R.string.str_type_period), text(C, R.id.text_todo_type));
        assertEquals(CommonEdit.changeDateFormatForUserFormat(ctx, t.getPeriodTo()), text(C, R.id.text_todo_period_to));
        assertEquals("09:00", text(C, R.id.text_todo_time_from));
        assertEquals("18:00", text(C, R.id.text_todo_time_to));
        assertFalse(shown(C, R.id.layout_date));
        assertEquals(KConsts.SELECT_ICON_ITEMS[3][1], resId(in(C, R.id.img_todo_icon)));
        assertEquals(ctx.getResources().getColor(KConsts.SELECT_COLOR_ITEMS[1][1]),
                ((ColorDrawable) in(C, R.id.layout_todo_color).getBackground()).getColor());
        assertTrue(shown(C, R.id.img_pic));
        assertTrue(shown(C, R.id.layout_confirm_hand_memo_1));

        ImageView stamp = (ImageView) in(C, R.id.img_stamp_status);
        // The done-icon preference set here to 2 selects stamp_completion_02 for the completion
        // stamp.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("pref_key_done_icon_no", 2).commit();
        // Clicked directly rather than through click, so the scale animation can be checked before
        // settle() runs it.
        in(C, R.id.btn_edit_status_completion).performClick();
        assertTrue(stamp.getAnimation() instanceof ScaleAnimation);
        settle();
        // Completion saves status 9, cancel saves 10 and none saves 0, and the stamp drawable
        // follows each one.
        assertEquals(9, saved(id).getStatus());
        assertEquals(R.drawable.stamp_completion_02, resId(stamp));
        click(C, R.id.btn_edit_status_cancel);
        assertEquals(10, saved(id).getStatus());
        assertEquals(R.drawable.stamp_cancel, resId(stamp));
        click(C, R.id.btn_edit_status_none);
        assertEquals(0, saved(id).getStatus());
        assertEquals(R.drawable.space, resId(stamp));
    }

    @Test
    public void confirmEditOpensEditorAndDeleteAsksThenDeletes() throws Exception {
        TodoData t = TodoData.getInstance();
        t.setTitle("Gone soon");
        String id = insert(t);
        process(3, id);
        click(C, R.id.btn_edit);
        assertEquals(3, function());
        assertEquals("Gone soon", text(E, R.id.text_todo_title));
        click(E, R.id.btn_cancel);
        assertEquals(2, function());

        click(C, R.id.btn_delete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.str_dialog_delete_message), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // saved returns null once the id is gone, and the list is shown again.
        assertEquals(null, saved(id));
        assertEquals(1, function());
        assertEquals(ctx.getString(R.string.str_finish_delete), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Share items by position: 0 sends text, 1 shares a screenshot, 2 saves a screenshot to
     * storage and 3 copies the same text as item 0.
     */
    @Test
    public void shareOffersTextScreenshotSaveAndShareAndCopy() throws Exception {
        // External storage is marked mounted so the screenshot file can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TodoData t = TodoData.getInstance();
        t.setTitle("Share me");
        t.setType(1);
        String id = insert(t);
        process(3, id);
        String expected = "Share me\n" + ctx.getString(R.string.str_type_date) + "\n"
                + CommonEdit.changeDateFormatForUserFormat(ctx, t.getDate()) + "\n00:00\u301c23:59\n";

        share(0);
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(expected, send.getStringExtra(Intent.EXTRA_TEXT));

        File dir = new File(Environment.getExternalStorageDirectory(), ctx.getString(R.string.save_directory_name));
        share(2);
        File[] shots = dir.listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().matches("weatherdata_\\d{14}\\.jpg"));
        assertEquals(in(C, R.id.layout_todo).getWidth(), decode(Files.readAllBytes(shots[0].toPath())).getWidth());

        // The image share is recorded on the application's shadow, not the activity's, and its
        // stream Uri points to a file that exists.
        share(1);
        Intent image = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals("image/jpg", image.getType());
        assertTrue(new File(((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());

        share(3);
        ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(expected, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Opens the share dialog, clicks an item by position and lets the posted work finish.
     */
    void share(int item) throws Exception {
        click(C, R.id.btn_share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        settle();
    }

    /**
     * BitmapFactory returns null when the bytes do not form an image, so a bad file fails at the
     * getWidth call.
     */
    static Bitmap decode(byte[] b) {
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /**
     * Builds a recogniser result holding one hit under EXTRA_RESULTS.
     */
    static Intent speech(String said) {
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(said)));
    }
}
