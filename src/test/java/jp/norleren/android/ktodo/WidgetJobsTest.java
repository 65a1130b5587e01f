/*
 * Places each list widget size and the calendar widget through Robolectric's AppWidgetManager
 * shadow, runs the service intents the providers start, and reads back the views the service
 * applied. place and tap both end in runServices, which drains the started-service queue through
 * KTodoWidgetService, so every assertion sees a widget that has already been redrawn. Per-widget
 * settings live in a SharedPreferences file named "Widget_" plus the widget id; tests write them
 * through WidgetConfigActivity or directly with KEditWidget, then redraw. The last group calls
 * KTodoWidgetService and KEditWidget methods directly to pin the content-type filters, the
 * colour-number mapping and the month grid.
 */
package jp.norleren.android.ktodo;

import static jp.norleren.android.ktodo.TodoTestSupport.resId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import jp.norleren.android.ktodo.activity.MainActivity;
import jp.norleren.android.ktodo.activity.WidgetConfigActivity;
import jp.norleren.android.ktodo.entity.CalendarItemData;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.fragment.FuncWidgetConfigFragment;
import jp.norleren.android.ktodo.provider.KTodoProvider2x1;
import jp.norleren.android.ktodo.provider.KTodoProvider2x2;
import jp.norleren.android.ktodo.provider.KTodoProvider2x3;
import jp.norleren.android.ktodo.provider.KTodoProvider4x1;
import jp.norleren.android.ktodo.provider.KTodoProvider4x2;
import jp.norleren.android.ktodo.provider.KTodoProvider4x3;
import jp.norleren.android.ktodo.provider.KTodoProviderCal4x3;
import jp.norleren.android.ktodo.receiver.KTodoReceiver;
import jp.norleren.android.ktodo.service.KTodoWidgetService;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditDbTodo;
import jp.norleren.android.ktodo.utils.KEditWidget;

/**
 * Home-screen widgets placed through AppWidgetManager as a home screen does: the provider's
 * onUpdate runs, the service intents it starts are resolved through the manifest and run, and the
 * applied RemoteViews are checked.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    private Application app;
    private AppWidgetManager awm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        awm = AppWidgetManager.getInstance(app);
        TodoTestSupport.reset();
    }

    // ---- helpers

    private TodoData todo(String title, int type, long date, int level) throws Exception {
        // Saves through the app; the icon is always 5 so that calendar cells can be compared with
        // KEdit.getIconImageId(5), and level 1 is what the list draws in red.
        TodoData d = TodoData.getInstance();
        d.setTitle(title);
        d.setType(type);
        d.setDate(date);
        d.setLevel(level);
        d.setIcon(5);
        TodoTestSupport.save(app, d);
        return d;
    }

    private long today() {
        // One hour into today, which is well inside the day that the today list selects.
        return KEdit.getDefaultDateNow()[0] + 3600000L;
    }

    /** Places a widget (Robolectric's createWidget runs the provider's onUpdate) and runs the service. */
    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        // createWidget runs the provider's onUpdate, which only queues service intents; nothing is
        // drawn until runServices runs them.
        int id = shadowOf(awm).createWidget(provider, layout);
        runServices();
        return id;
    }

    /** Runs every started service intent the way the system would route it: by the manifest. */
    private void runServices() {
        Intent intent;
        // The loop drains the queue, including any intent started while an earlier one was
        // running.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Fails if the manifest routes the intent to another service or to none, so a missing
            // or wrong intent filter shows up here.
            assertEquals(KTodoWidgetService.class.getName(),
                    app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
            // Each intent gets a new service instance that is created and then given one start
            // command.
            Robolectric.buildService(KTodoWidgetService.class, intent).create().startCommand(0, 1);
        }
    }

    private View view(int widgetId, int viewId) {
        // getViewFor returns the view built from the RemoteViews most recently applied to that
        // widget.
        return shadowOf(awm).getViewFor(widgetId).findViewById(viewId);
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    private int bg(int widgetId, int viewId) {
        // The cast requires the background to be a plain colour drawable, which is how the service
        // sets every backing checked here.
        return ((ColorDrawable) view(widgetId, viewId).getBackground()).getColor();
    }

    private int color(int resId) {
        return app.getResources().getColor(resId);
    }

    private Intent tap(int widgetId, int viewId) {
        view(widgetId, viewId).performClick();
        runServices();
        // Returns null when the tap opened no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private Activity openConfig(int widgetId) {
        // Opens the configuration screen with the exact intent the widget's config button
        // produced, so the activity receives that widget's id.
        Intent intent = tap(widgetId, R.id.img_widget_config);
        Activity act = Robolectric.buildActivity(WidgetConfigActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    private void click(Activity act, int viewId) {
        TodoTestSupport.tap(act.findViewById(viewId));
    }

    // ---- jobs

    @Test
    public void listWidgetShowsTodayTodosImportantOnesRedWithItsColoursAndCharacter() throws Exception {
        todo("Dentist", 1, today(), 1);
        todo("Lunch", 1, today(), 0);
        todo("Milk", 0, today(), 0);
        int id = place(KTodoProvider2x2.class, R.layout.widget_2x2);

        assertEquals("Today", text(id, R.id.text_widget_title));
        String list = text(id, R.id.text_widget_todo_list);
        // Each entry is drawn with a "・" bullet; Milk is type 0 and does not belong to the today
        // list.
        assertTrue(list, list.contains("・Dentist") && list.contains("・Lunch") && !list.contains("Milk"));
        Spanned spanned = (Spanned) ((TextView) view(id, R.id.text_widget_todo_list)).getText();
        int at = list.indexOf("Dentist");
        // Level 1 draws in 0xFFFF4C4C and level 0 in black, each as a foreground span over its
        // title.
        assertEquals(0xFFFF4C4C, spanned.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor());
        at = list.indexOf("Lunch");
        assertEquals(0xFF000000, spanned.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor());
        // With no settings saved, the widget uses a white backing, a blue title line, black title
        // text and shows a character image.
        assertEquals(color(R.color.background_widget_contents_white), bg(id, R.id.layout_widget_root));
        assertEquals(color(R.color.background_line_blue), bg(id, R.id.layout_widget_line_title));
        assertEquals(color(R.color.black), ((TextView) view(id, R.id.text_widget_title)).getCurrentTextColor());
        assertNotNull(((ImageView) view(id, R.id.img_widget_chara)).getDrawable());
    }

    @Test
    public void everyListSizeDrawsItsOwnLayout() throws Exception {
        todo("Dentist", 1, today(), 0);
        // Each row holds a provider, its layout and the size number the provider is expected to
        // store for the widget.
        Object[][] sizes = {
            {KTodoProvider2x1.class, R.layout.widget_2x1, 2}, {KTodoProvider2x2.class, R.layout.widget_2x2, 1},
            {KTodoProvider2x3.class, R.layout.widget_2x3, 5}, {KTodoProvider4x1.class, R.layout.widget_4x1, 3},
            {KTodoProvider4x2.class, R.layout.widget_4x2, 4}, {KTodoProvider4x3.class, R.layout.widget_4x3, 6},
        };
        for (Object[] s : sizes) {
            @SuppressWarnings("unchecked")
            int id = place((Class<? extends AppWidgetProvider>) s[0], (Integer) s[1]);
            // The sizes do not follow declaration order: 2x2 stores 1 while 2x1 stores 2.
            assertEquals(s[2], KEditWidget.getWidgetPrefData(app, id, "pref_key_widget_size_no", 0));
            assertEquals("・Dentist", text(id, R.id.text_widget_todo_list).trim());
            // RemoteViews skips ids a layout lacks, so each id the service sets is looked for
            assertEquals(color(R.color.background_line_blue), bg(id, R.id.layout_widget_line_title));
            assertEquals(color(R.color.background_widget_contents_white), bg(id, R.id.layout_widget_root));
            assertTrue(view(id, R.id.layout_todo).hasOnClickListeners() && view(id, R.id.img_widget_config).hasOnClickListeners());
            int chara = resId(view(id, R.id.img_widget_chara));
            // The character is only required to lie within the widget_image00 to widget_image07
            // range, not to be a fixed image.
            assertTrue(chara >= R.drawable.widget_image00 && chara <= R.drawable.widget_image07);
        }
    }

    private int id(String name) {
        // Looks up grid cell ids by name, since the row and column of today's cell are only known
        // at run time.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    @Test
    public void calendarWidgetShowsTheMonthWithTodayWeekendsAndTodoIcon() throws Exception {
        todo("Dentist", 1, today(), 0);
        int wid = place(KTodoProviderCal4x3.class, R.layout.widget_cal_4x3);

        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int monthName = app.getResources().getIdentifier("str_month_" + month, "string", app.getPackageName());
        // The title is the month's name, two spaces and the year.
        assertEquals(app.getString(monthName) + "  " + cal.get(Calendar.YEAR), text(wid, R.id.text_widget_title));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Sunday-first column of the 1st; for example a month starting on a Wednesday gives 4 - 1
        // = 3.
        int offset = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Cells count from 0 across rows of seven: with offset 3, the 10th lands in cell 12, which
        // is row 1, column 5, "1_5".
        int cell = offset + day - 1;
        String rc = (cell / 7) + "_" + (cell % 7);
        assertEquals(String.valueOf(day), text(wid, id("text_cal_day_" + rc)));
        assertEquals(color(R.color.semitransparent_pink_2), bg(wid, id("layout_cal_" + rc)));
        assertEquals(KEdit.getIconImageId(5), resId(view(wid, id("img_cal_day_" + rc))));
        // the second week row is always full: Sunday red, Saturday blue, midweek black (no holidays in "en")
        assertEquals(0xFFFF0000, ((TextView) view(wid, R.id.text_cal_day_1_0)).getCurrentTextColor());
        assertEquals(0xFF0000FF, ((TextView) view(wid, R.id.text_cal_day_1_6)).getCurrentTextColor());
        assertEquals(0xFF000000, ((TextView) view(wid, R.id.text_cal_day_1_3)).getCurrentTextColor());
        // A sixth row is needed only when the leading blanks plus the month's days exceed 35
        // cells; March 2025 gives 6 + 31 = 37, so the row shows.
        assertEquals(offset + days > 35 ? View.VISIBLE : View.GONE, view(wid, R.id.layout_cal_5_).getVisibility());
    }

    /** Taps a view of the applied widget: its service starts with the action and the widget's id, and opens the screen. */
    private void assertTapOpens(int widgetId, int viewId, String action, Class<? extends Activity> screen) {
        view(widgetId, viewId).performClick();
        // peek leaves the intent queued, so runServices below still runs it.
        Intent service = shadowOf(app).peekNextStartedService();
        assertEquals(action, service.getAction());
        assertEquals(widgetId, service.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        runServices();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        assertEquals(widgetId, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The activity is started from the service, which requires the new-task flag.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void tapsOnListAndCalendarWidgetsOpenTheAppAndThatWidgetsConfiguration() {
        int list = place(KTodoProvider4x1.class, R.layout.widget_4x1);
        int cal = place(KTodoProviderCal4x3.class, R.layout.widget_cal_4x3);
        for (int wid : new int[] {list, cal}) {
            // The same two taps are checked on a list widget and on the calendar widget, each
            // reporting its own id.
            assertTapOpens(wid, R.id.layout_todo, "kid.ktodo.ACTION_OPEN_ACTIVITY", MainActivity.class);
            assertTapOpens(wid, R.id.img_widget_config, "kid.ktodo.ACTION_WIDGET_CONFIG", WidgetConfigActivity.class);
        }
    }

    @Test
    public void configurationRegisterSavesTheSettingsAndRedrawsThatWidget() throws Exception {
        // An hour into the second day returned by getDefaultDateNow, which is what the tomorrow
        // type lists.
        todo("Trip", 1, KEdit.getDefaultDateNow()[1] + 3600000L, 0);
        int wid = place(KTodoProvider4x2.class, R.layout.widget_4x2);
        Activity act = openConfig(wid);
        click(act, R.id.layout_widget_todo_type_tomorrow);
        click(act, R.id.layout_color_green);
        click(act, R.id.checkbox_alpha_off);
        click(act, R.id.layout_line_color_pink);
        click(act, R.id.layout_text_color_white);
        ((SeekBar) act.findViewById(R.id.seekbar_font_size)).setProgress(40);
        // Register must save every choice made above, close the screen and ask for a redraw of
        // this widget.
        click(act, R.id.btn_register);

        assertTrue(act.isFinishing());
        assertEquals(3, app.getSharedPreferences("Widget_" + wid, Context.MODE_PRIVATE)
                .getInt("pref_key_widget_background_color_no", 0));
        // The redraw is requested with ACTION_UPDATE, and peeking leaves it for runServices.
        assertEquals("kid.ktodo.ACTION_UPDATE", shadowOf(app).peekNextStartedService().getAction());
        runServices();
        assertEquals("Tomorrow", text(wid, R.id.text_widget_title));
        assertEquals("・Trip", text(wid, R.id.text_widget_todo_list).trim());
        assertEquals(color(R.color.background_widget_contents_green_no_alpha), bg(wid, R.id.layout_widget_root));
        assertEquals(color(R.color.background_line_pink), bg(wid, R.id.layout_widget_line_title));
        TextView title = (TextView) view(wid, R.id.text_widget_title);
        assertEquals(color(R.color.white), title.getCurrentTextColor());
        TextView list = (TextView) view(wid, R.id.text_widget_todo_list);
        // Text size is converted back to sp: progress 40 must give 14sp.
        assertEquals(14f, list.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void turnedConfigurationShowsOneScreenThatStillRegisters() {
        int wid = place(KTodoProvider4x2.class, R.layout.widget_4x2);
        ActivityController<WidgetConfigActivity> c =
                Robolectric.buildActivity(WidgetConfigActivity.class, tap(wid, R.id.img_widget_config)).setup();
        // Recreating stands in for turning the device; the screen then shows one fragment, not one
        // per creation, and its register button still closes it.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.layout_main_content)).getChildCount());
        click(c.get(), R.id.btn_register);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void stickyTypeIsRefusedWithoutTextAndShowsTheTextOnceEntered() {
        int wid = place(KTodoProvider2x3.class, R.layout.widget_2x3);
        Activity act = openConfig(wid);
        click(act, R.id.layout_widget_todo_type_sticky);
        // Register is refused while the sticky type has no text: an error toast shows, the screen
        // stays open and no redraw starts.
        click(act, R.id.btn_register);
        assertEquals(app.getString(R.string.str_error_input_sticky), ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());

        // what EditTextDialogFragment's OK hands back to the screen
        FuncWidgetConfigFragment f = (FuncWidgetConfigFragment) ((FragmentActivity) act)
                .getSupportFragmentManager().findFragmentById(R.id.layout_main_content);
        // Calls the fragment's dialog callback directly with the text the dialog would hand back,
        // without showing the dialog.
        f.onDialogInputTextPositiveButtonClick(3, "Call mom\nBuy bread");
        assertEquals("Call mom\nBuy bread", ((TextView) act.findViewById(R.id.text_widget_sticky)).getText().toString());
        click(act, R.id.btn_register);
        runServices();
        assertEquals("Sticky text", text(wid, R.id.text_widget_title));
        assertEquals("Call mom\nBuy bread", text(wid, R.id.text_widget_todo_list).trim());
    }

    @Test
    public void calendarConfigurationHidesTheContentTypeAndCancelSavesNothing() {
        int wid = place(KTodoProviderCal4x3.class, R.layout.widget_cal_4x3);
        Activity act = openConfig(wid);
        // The calendar widget has no content type, so that section is hidden.
        assertEquals(View.GONE, act.findViewById(R.id.layout_widget_config_todo_type).getVisibility());
        assertEquals(R.drawable.check_on, resId(act.findViewById(R.id.img_check_line_color_blue)));
        click(act, R.id.layout_line_color_red);
        assertEquals(R.drawable.check_on, resId(act.findViewById(R.id.img_check_line_color_red)));
        // Cancel discards the line colour picked just above: no redraw starts and nothing is
        // saved.
        click(act, R.id.btn_cancel);
        assertTrue(act.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(app.getSharedPreferences("Widget_" + wid, Context.MODE_PRIVATE).contains("pref_key_widget_line_color_no"));
    }

    @Test
    public void allUpdateRedrawsEveryPlacedWidgetAndDeletingOneClearsItsSettings() throws Exception {
        int todayId = place(KTodoProvider2x2.class, R.layout.widget_2x2);
        int memoId = place(KTodoProvider4x3.class, R.layout.widget_4x3);
        KEditWidget.updateWidgetPref(app, memoId, "pref_key_widget_todo_type", 3);
        int calId = place(KTodoProviderCal4x3.class, R.layout.widget_cal_4x3);
        todo("Dentist", 1, today(), 0);
        todo("Milk", 0, today(), 0);

        new KTodoReceiver().updateWidget(app); // as the nightly batch asks
        // Peeking keeps the ACTION_ALL_UPDATE intent queued for runServices.
        assertEquals("kid.ktodo.ACTION_ALL_UPDATE", shadowOf(app).peekNextStartedService().getAction());
        runServices();
        assertEquals("・Dentist", text(todayId, R.id.text_widget_todo_list).trim());
        assertEquals("Memos", text(memoId, R.id.text_widget_title));
        assertEquals("・Milk", text(memoId, R.id.text_widget_todo_list).trim());
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Same cell arithmetic as in the calendar test, without building a string until the id
        // lookup.
        int cell = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        assertEquals(KEdit.getIconImageId(5), resId(view(calId, id("img_cal_day_" + (cell / 7) + "_" + (cell % 7)))));

        // Sends the deletion broadcast straight to the memo widget's provider, as the system would
        // on removal.
        shadowOf(awm).getAppWidgetProviderFor(memoId).onReceive(app,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, memoId));
        assertTrue(app.getSharedPreferences("Widget_" + memoId, Context.MODE_PRIVATE).getAll().isEmpty());
        // Only the deleted widget's settings are cleared; the today widget keeps its stored size
        // number.
        assertEquals(1, KEditWidget.getWidgetPrefData(app, todayId, "pref_key_widget_size_no", 0));
    }

    // ---- rules

    private String titles(List<TodoData> list) {
        // Reduces a list to its titles in order, formatted by List.toString as "[A, B]".
        List<String> out = new ArrayList<>();
        for (TodoData d : list) {
            out.add(d.getTitle());
        }
        return out.toString();
    }

    @Test
    public void eachContentTypeListsItsOwnOpenTodos() throws Exception {
        todo("Lunch", 1, today(), 0);
        todo("Dentist", 1, today(), 1);
        todo("Trip", 1, KEdit.getDefaultDateNow()[1] + 3600000L, 0);
        todo("Milk", 0, today(), 0);
        todo("Done", 1, today(), 0);
        // Done is set to status 9, a status that no content type lists.
        for (TodoData d : KEditDbTodo.getAllData(app)) {
            if ("Done".equals(d.getTitle())) {
                KEditDbTodo.updateStatus(app, d.getId(), 9);
            }
        }
        // Built without an intent, so getTodoData can be called directly and no widget is drawn.
        KTodoWidgetService s = Robolectric.buildService(KTodoWidgetService.class).create().get();

        assertEquals("[Dentist, Lunch]", titles(s.getTodoData(app, 1)));
        assertEquals("[Trip]", titles(s.getTodoData(app, 2)));
        assertEquals("[Milk]", titles(s.getTodoData(app, 3)));
        // Type 4 returns null instead of a list.
        assertNull(s.getTodoData(app, 4));
        assertEquals("[Dentist, Lunch, Milk]", titles(s.getTodoData(app, 5)));
    }

    @Test
    public void emptyListsAndStickyWithoutTextShowTheEmptyText() {
        int wid = place(KTodoProvider2x1.class, R.layout.widget_2x1);
        assertEquals(app.getString(R.string.str_empty), text(wid, R.id.text_widget_todo_list));
        // Switching to type 4 without any sticky text and broadcasting an update must still leave
        // the empty text showing.
        KEditWidget.updateWidgetPref(app, wid, "pref_key_widget_todo_type", 4);
        shadowOf(awm).getAppWidgetProviderFor(wid).onReceive(app,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid));
        runServices();
        assertEquals("Sticky text", text(wid, R.id.text_widget_title));
        assertEquals(app.getString(R.string.str_empty), text(wid, R.id.text_widget_todo_list));
    }

    /**
     * Writes the four colour settings of one widget; the getters below read them back by widget
     * id.
     */
    private void prefs(int wid, int bgNo, int alpha, int lineNo, int textNo) {
        KEditWidget.updateWidgetPref(app, wid, "pref_key_widget_background_color_no", bgNo);
        KEditWidget.updateWidgetPref(app, wid, "pref_key_widget_background_alpha", alpha);
        KEditWidget.updateWidgetPref(app, wid, "pref_key_widget_line_color_no", lineNo);
        KEditWidget.updateWidgetPref(app, wid, "pref_key_widget_text_color_no", textNo);
    }

    @Test
    public void colourMappingForBackgroundNumberAlphaLineAndText() {
        // nothing set: white with alpha, blue line, black text, no text backing
        assertEquals(R.color.background_widget_contents_white, KEditWidget.getWidgetBackground(app, 1));
        assertEquals(R.color.background_line_blue, KEditWidget.getWidgetLineColorId(app, 1));
        assertEquals(R.color.black, KEditWidget.getWidgetTextColor(app, 1));
        assertEquals(R.color.background_widget_text_color_etc, KEditWidget.getWidgetBackgroundText(app, 1));
        assertEquals(R.color.btn_blue_off_gradient_start_color, KEditWidget.getCalendarTitleBackground(app, 1));

        prefs(2, 3, 0, 7, 1);
        assertEquals(R.color.background_widget_contents_green, KEditWidget.getWidgetBackground(app, 2));
        assertEquals(R.color.background_line_red, KEditWidget.getWidgetLineColorId(app, 2));
        assertEquals(R.color.btn_red_off_gradient_start_color, KEditWidget.getCalendarTitleBackground(app, 2));
        assertEquals(R.color.white, KEditWidget.getWidgetTextColor(app, 2));
        prefs(2, 3, 1, 4, 0);
        assertEquals(R.color.background_widget_contents_green_no_alpha, KEditWidget.getWidgetBackground(app, 2));
        assertEquals(R.color.background_line_gray, KEditWidget.getWidgetLineColorId(app, 2));

        prefs(3, 102, 1, 99, 5);
        assertEquals(R.color.background_widget_contents_pink2_no_alpha, KEditWidget.getWidgetBackground(app, 3));
        assertEquals(R.color.background_widget_text_color_white, KEditWidget.getWidgetBackgroundText(app, 3));
        assertEquals(R.color.background_line_blue, KEditWidget.getWidgetLineColorId(app, 3));
        assertEquals(R.color.black, KEditWidget.getWidgetTextColor(app, 3));
        // 204 with alpha 0 gives gray3 and a gray text backing, 999 gives no background, and the
        // unrecognised 42 falls back to the no-alpha white.
        prefs(3, 204, 0, 1, 0);
        assertEquals(R.color.background_widget_contents_gray3, KEditWidget.getWidgetBackground(app, 3));
        assertEquals(R.color.background_widget_text_color_gray, KEditWidget.getWidgetBackgroundText(app, 3));
        prefs(3, 999, 1, 1, 0);
        assertEquals(R.color.background_widget_contents_none, KEditWidget.getWidgetBackground(app, 3));
        prefs(3, 42, 1, 1, 0);
        assertEquals(R.color.background_widget_contents_white_no_alpha, KEditWidget.getWidgetBackground(app, 3));
    }

    /** A month grid as getMonthData lays it out: the 1st in its weekday column. */
    private List<CalendarItemData> month(int year, int month0, int holiday) {
        // Builds six rows of seven cells; cells before the 1st's weekday and after the month's
        // last day are left without a date.
        List<CalendarItemData> list = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month0, 1, 12, 0);
        int offset = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        for (int i = 0; i < 42; i++) {
            CalendarItemData d = CalendarItemData.getInstance();
            if (i >= offset && cal.get(Calendar.MONTH) == month0) {
                d.setDate(cal.getTimeInMillis());
                // Only the day matching the holiday argument is flagged.
                d.setHolidayFlg(d.getDay() == holiday);
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            list.add(d);
        }
        return list;
    }

    @Test
    public void calendarColoursHolidaysAndWeekendsAndHidesAnUnusedSixthRow() {
        int wid = place(KTodoProviderCal4x3.class, R.layout.widget_cal_4x3);
        KTodoWidgetService s = Robolectric.buildService(KTodoWidgetService.class).create().get();
        // March 2025 starts on a Saturday and needs six rows; the 20th (Thursday) is a holiday
        s.updateWidgetforMonthCalendar(app, wid, month(2025, Calendar.MARCH, 20));
        // March 2025's 1st falls in the Saturday column, so it is drawn blue, and the Sunday 2nd
        // in row 1 red.
        assertEquals("1", text(wid, R.id.text_cal_day_0_6));
        assertEquals(0xFF0000FF, ((TextView) view(wid, R.id.text_cal_day_0_6)).getCurrentTextColor());
        assertEquals(0xFFFF0000, ((TextView) view(wid, R.id.text_cal_day_1_0)).getCurrentTextColor());
        // The 20th sits in cell 6 + 20 - 1 = 25, row 3 column 4, and takes the holiday colour
        // although it is midweek; the 19th beside it stays black.
        assertEquals(color(R.color.holiday), ((TextView) view(wid, R.id.text_cal_day_3_4)).getCurrentTextColor());
        assertEquals(0xFF000000, ((TextView) view(wid, R.id.text_cal_day_3_3)).getCurrentTextColor());
        assertEquals("", text(wid, R.id.text_cal_day_0_0));
        // The empty leading cell and a dated cell get different semitransparent white backings.
        assertEquals(color(R.color.semitransparent_white_2), bg(wid, R.id.layout_cal_0_0));
        assertEquals(color(R.color.semitransparent_white_1), bg(wid, R.id.layout_cal_0_6));
        assertEquals(View.VISIBLE, view(wid, R.id.layout_cal_5_).getVisibility());
        // May 2025 starts on a Thursday and ends in the fifth row
        s.updateWidgetforMonthCalendar(app, wid, month(2025, Calendar.MAY, 0));
        // May 2025 starts in column 4 and has 31 days, so 4 + 31 = 35 cells fit in five rows and
        // the sixth row is hidden.
        assertEquals(View.GONE, view(wid, R.id.layout_cal_5_).getVisibility());
    }
}
