package jp.norleren.android.ktodo;

import static jp.norleren.android.ktodo.TodoTestSupport.DAY;
import static jp.norleren.android.ktodo.TodoTestSupport.alarm;
import static jp.norleren.android.ktodo.TodoTestSupport.byTitle;
import static jp.norleren.android.ktodo.TodoTestSupport.save;
import static jp.norleren.android.ktodo.TodoTestSupport.todo;
import static jp.norleren.android.ktodo.TodoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import jp.norleren.android.common.utils.CommonUtility;
import jp.norleren.android.ktodo.activity.MainActivity;
import jp.norleren.android.ktodo.consts.KConsts;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.provider.KTodoProvider4x1;
import jp.norleren.android.ktodo.receiver.KTodoReceiver;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditDbTodo;

/** Notification alarms, the nightly batch and the boot / update receiver (real wall clock). */
@RunWith(RobolectricTestRunner.class)
public class NotificationBatchTest {
    private static final String BATCH = "kid.ktodo.ACTION_BATCH_TIME_0";
    /**
     * Index i of this array pairs with time slot i in prefs(): NOTIFY[0] fires at the first stored
     * time, NOTIFY[1] at the second.
     */
    private static final String[] NOTIFY = KConsts.ACTION_TODO_NOTIFICATION;
    private Application ctx;
    private AlarmManager am;
    /**
     * Used as the day's midnight: the batch test expects minute(today) plus one day as its
     * trigger.
     */
    private long today;

    @Before
    public void setUp() {
        TodoTestSupport.reset();
        ctx = RuntimeEnvironment.getApplication();
        am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        today = KEdit.getDefaultDateNow()[0];
    }

    /**
     * Times fill slots from 0 upward; slots past the given times keep their stored strings, so
     * prefs(1, 1) only flips the switches and leaves earlier times in place.
     */
    private void prefs(int notification, int plusMemo, String... times) {
        CommonUtility.setPrefernceIntData(ctx, "pref_key_todo_notification", notification);
        CommonUtility.setPrefernceIntData(ctx, "pref_key_todo_notification_plus_memo", plusMemo);
        for (int i = 0; i < times.length; i++) {
            CommonUtility.setPrefernceStringData(ctx, KConsts.PREF_KEY_NOTIFICATION_TIME[i], times[i]);
        }
    }

    /**
     * Drops seconds and milliseconds because alarm times are stored per minute: 10:41:37.250
     * becomes 10:41:00.000.
     */
    private static Calendar minute(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Formats in the stored time style, 24-hour and zero-padded: 7:05 in the morning gives
     * "07:05".
     */
    private static String hhmm(Calendar c) {
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /** The alarm goes off one second after the target time (plus the few ms the call took). */
    private void assertTrigger(String action, long target) {
        ScheduledAlarm a = alarm(ctx, action);
        assertNotNull(action, a);
        // Expected trigger is target plus 1000 ms; e.g. target 10:42:00.000 and trigger
        // 10:42:01.003 give late = 3, inside the 0 to 4999 window.
        long late = a.triggerAtTime - (target + 1000);
        assertTrue(action + " off by " + late, late >= 0 && late < 5000);
    }

    /** Texts of the posted todo notification: count, first and second line. */
    private String[] shown() {
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(23001);
        if (n == null) {
            return null;
        }
        // Checked first so the three text ids looked up below belong to the inflated layout.
        assertEquals(R.layout.notification_todo_row, n.contentView.getLayoutId());
        View row = n.contentView.apply(ctx, new FrameLayout(ctx));
        return new String[] {
                ((TextView) row.findViewById(R.id.text_todo_count)).getText().toString(),
                ((TextView) row.findViewById(R.id.text_todo_1)).getText().toString(),
                ((TextView) row.findViewById(R.id.text_todo_2)).getText().toString()};
    }

    @Test
    public void notificationAlarmShowsTodaysTodosAndIsSetAgain() throws Exception {
        // Two minutes ahead, so even after minute() rounds down the time is still later today and
        // the alarm is set for today.
        Calendar at = minute(System.currentTimeMillis() + 120000);
        prefs(1, 0, hhmm(at));
        save(ctx, todo("Buy milk", 1, 0, today));
        KEdit.setAlarmService(ctx, NOTIFY[0]);
        assertTrigger(NOTIFY[0], at.getTimeInMillis());

        // Firing delivers the alarm's broadcast; idling the main looper lets the receiver run
        // before the notification is read.
        shadowOf(am).fireAlarm(alarm(ctx, NOTIFY[0]));
        shadowOf(Looper.getMainLooper()).idle();

        String[] texts = shown();
        assertNotNull("no notification", texts);
        assertEquals("Today:1 items", texts[0]);
        assertEquals("Buy milk", texts[1]);
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(23001);
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // After firing, the alarm is set again; the target is still ahead, so it keeps the same
        // trigger time.
        assertTrigger(NOTIFY[0], at.getTimeInMillis());
    }

    @Test
    public void notificationTextWithAndWithoutMemos() throws Exception {
        prefs(1, 0, "12:00");
        // Both items are saved with 0 in the second and date arguments, which this test treats as
        // memos.
        save(ctx, todo("Memo B", 0, 0, 0), todo("Memo C", 0, 0, 0));
        KEdit.setTodoNotification(ctx, NOTIFY[0]);
        // No today items and memos switched off leave nothing to show, so no notification is
        // posted at all.
        assertNull("memos alone, memos off: nothing to tell", shown());

        // Stored time 12:00 stays; only the memo switch turns on, so the two memos fill both
        // lines.
        prefs(1, 1);
        KEdit.setTodoNotification(ctx, NOTIFY[0]);
        String[] t = shown();
        assertEquals("Today:0 items Memo:2 items", t[0]);
        assertTrue(t[1].startsWith("[Memo]Memo ") && t[2].startsWith("[Memo]Memo "));

        save(ctx, todo("Today A", 1, 0, today));
        prefs(1, 0);
        KEdit.setTodoNotification(ctx, NOTIFY[0]);
        t = shown();
        assertEquals("Today:1 items", t[0]);
        assertEquals("Today A", t[1]);
        // One today item with memos off leaves the second line empty rather than filled.
        assertEquals("", t[2]);

        prefs(1, 1);
        KEdit.setTodoNotification(ctx, NOTIFY[0]);
        t = shown();
        assertEquals("Today:1 items Memo:2 items", t[0]);
        assertEquals("Today A", t[1]);
        // With memos on, the line the single today item leaves free goes to a memo.
        assertTrue(t[2], t[2].startsWith("[Memo]Memo "));
    }

    @Test
    public void alarmTimeIsTodayWhileAheadElseTomorrowAndBatchAtMidnight() {
        long now = System.currentTimeMillis();
        Calendar ahead = minute(now + 120000);
        Calendar passed = minute(now - 120000);
        // Notifications are switched off first, so even slot 2 with a time ahead gets no alarm.
        prefs(0, 0, hhmm(ahead), hhmm(passed), hhmm(ahead));
        KEdit.setAlarmService(ctx, NOTIFY[2]);
        assertNull("notifications off: no alarm", alarm(ctx, NOTIFY[2]));

        prefs(1, 0);
        KEdit.setAlarmService(ctx, NOTIFY[0]);
        KEdit.setAlarmService(ctx, NOTIFY[1]);
        KEdit.setAlarmService(ctx, BATCH);
        assertTrigger(NOTIFY[0], ahead.getTimeInMillis());
        // A time already passed today is expected tomorrow at the same minute.
        passed.add(Calendar.DAY_OF_MONTH, 1);
        assertTrigger(NOTIFY[1], passed.getTimeInMillis());
        // The batch alarm is expected at the next midnight after today.
        Calendar midnight = minute(today);
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        assertTrigger(BATCH, midnight.getTimeInMillis());
    }

    /** A placed widget makes the batch end by asking the widget service to refresh. */
    private void placeWidget() {
        // Placing the widget can start services; the empty loop pops them all so a later started
        // service can only come from the batch.
        shadowOf(AppWidgetManager.getInstance(ctx)).createWidget(KTodoProvider4x1.class, R.layout.widget_4x1);
        while (shadowOf(ctx).getNextStartedService() != null) {
        }
    }

    /** Waits for the batch task to finish (the DB is read only after it, not beside it). */
    private void awaitWidgetRefresh() throws Exception {
        waitFor(() -> {
            // peek leaves the intent queued, so repeated polls see the same intent.
            Intent started = shadowOf(ctx).peekNextStartedService();
            return started != null && "kid.ktodo.ACTION_ALL_UPDATE".equals(started.getAction());
        });
    }

    @Test
    public void batchAlarmMovesRepeatsRefreshesWidgetsAndIsSetAgain() throws Exception {
        placeWidget();
        // Saved 40 days back with 9 in the third argument; after the batch it must move to next
        // month's date at index 2 and get status 0.
        save(ctx, todo("end of month", 5, 9, today - 40 * DAY));
        KEdit.setAlarmService(ctx, BATCH);

        shadowOf(am).fireAlarm(alarm(ctx, BATCH));
        awaitWidgetRefresh();
        TodoData moved = byTitle(ctx, "end of month");
        assertEquals(KEdit.getNextMonthInfoNow()[2], moved.getDate());
        assertEquals(0, moved.getStatus());
        // The batch alarm is set again after it fires.
        assertNotNull(alarm(ctx, BATCH));
    }

    @Test
    public void bootAndOwnPackageUpdateSetTheAlarmsAgain() throws Exception {
        prefs(1, 0, "07:00", "19:30");
        // Robolectric registers manifest receivers by action only (no data scheme), so the
        // package intents name the receiver the manifest declares for them.
        ComponentName receiver = new ComponentName(ctx, KTodoReceiver.class);
        // A replaced package other than the app's own must leave no alarms scheduled.
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other"))
                .setComponent(receiver));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());

        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:jp.norleren.android.ktodo"))
                .setComponent(receiver));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(alarm(ctx, BATCH));
        assertNotNull(alarm(ctx, NOTIFY[0]));
        assertNotNull(alarm(ctx, NOTIFY[1]));
        // Only two times are stored, so the third notification slot gets no alarm.
        assertNull("no time set", alarm(ctx, NOTIFY[2]));

        // Cancelled so that the boot broadcast has to set them anew.
        for (String action : new String[] {BATCH, NOTIFY[0], NOTIFY[1]}) {
            KEdit.cancelAlarmService(ctx, action);
        }
        save(ctx, todo("start of month", 4, 9, today - 40 * DAY));
        placeWidget();
        // No component is named here: boot completed is matched by action alone.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(alarm(ctx, BATCH));
        assertNotNull(alarm(ctx, NOTIFY[0]));
        assertNotNull(alarm(ctx, NOTIFY[1]));
        awaitWidgetRefresh();
        // Boot also runs the batch, moving this item to next month's date at index 0.
        assertEquals(KEdit.getNextMonthInfoNow()[0], byTitle(ctx, "start of month").getDate());
    }

    @Test
    public void processBatchMovesEachRepeatTypeAndPurgesByRetention() throws Exception {
        long past = today - 10 * DAY;
        long h = 60 * 60 * 1000L;
        // One hour past the day's start keeps the instant inside the day two days on, and index 0
        // gives the value compared as that day's date.
        long inTwoDays = KEdit.getDefaultDate(today + 2 * DAY + h)[0];
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(inTwoDays);
        TodoData weekly = todo("weekly", 3, 9, past);
        // Weekday is set to the one two days ahead, so the next weekly occurrence is inTwoDays.
        weekly.setDayOfWeek(String.valueOf(c.get(Calendar.DAY_OF_WEEK)));
        // Period 09:30 to 18:00 on the past day; only the time of day must carry over to the new
        // date.
        weekly.setPeriodFrom(past + 9 * h + 30 * 60000);
        weekly.setPeriodTo(past + 18 * h);
        TodoData begin = todo("begin", 4, 9, past);
        begin.setPeriodFrom(past + 8 * h);
        begin.setPeriodTo(past + 20 * h);
        TodoData end = todo("end", 5, 10, past);
        c.clear();
        // clear() first so the date is midnight, 10 January 2024, with no time left over from
        // inTwoDays.
        c.set(2024, Calendar.JANUARY, 10);
        long jan10 = c.getTimeInMillis();
        TodoData monthly = todo("monthly", 6, 9, jan10);
        // Set to the 31st; since February 2024 has 29 days, the expected new date is 29 February,
        // while from and to land on 10 February at 09:00 and 10:00.
        monthly.setDateInfo(jan10 + 21 * DAY);    // the 31st
        monthly.setPeriodFrom(jan10 + 9 * h);
        monthly.setPeriodTo(jan10 + 10 * h);
        long now = System.currentTimeMillis();
        save(ctx, weekly, begin, end, monthly, todo("one day", 1, 0, past),
                todo("done 101 days ago", 1, 9, now - 101 * DAY),
                todo("done 99 days ago", 1, 9, now - 99 * DAY),
                todo("open 200 days ago", 1, 0, now - 200 * DAY));
        // Whole-day offsets from now put the two done items on either side of the 100-day limit.
        CommonUtility.setPrefernceIntData(ctx, "pref_key_todo_retention_period", 2);  // 100 days

        KEditDbTodo.processBatch(ctx);

        long[] month = KEdit.getNextMonthInfoNow();
        long endOfDayRest = 59999;  // seconds and ms of the day's end stay on the "to" time
        assertMoved("weekly", inTwoDays, inTwoDays + 9 * h + 30 * 60000, inTwoDays + 18 * h + endOfDayRest);
        assertMoved("begin", month[0], month[0] + 8 * h, month[0] + 20 * h + endOfDayRest);
        // For this item the "from" time equals the new date itself.
        assertMoved("end", month[2], month[2], month[2] + endOfDayRest);
        c.set(2024, Calendar.FEBRUARY, 29);
        assertMoved("monthly", c.getTimeInMillis(), jan10 + 31 * DAY + 9 * h, jan10 + 31 * DAY + 10 * h);
        // A one-day item is not moved by the batch.
        assertEquals(past, byTitle(ctx, "one day").getDate());
        // Purging removes only items saved with 9 in the third argument and older than the limit;
        // the open one at 200 days stays.
        assertNull(byTitle(ctx, "done 101 days ago"));
        assertNotNull(byTitle(ctx, "done 99 days ago"));
        assertNotNull(byTitle(ctx, "open 200 days ago"));
    }

    /**
     * Each moved item must also have its status reset to 0, besides its new date and period times.
     */
    private void assertMoved(String title, long date, long from, long to) throws Exception {
        TodoData t = byTitle(ctx, title);
        assertEquals(title + " status", 0, t.getStatus());
        assertEquals(title + " date", date, t.getDate());
        assertEquals(title + " from", from, t.getPeriodFrom());
        assertEquals(title + " to", to, t.getPeriodTo());
    }
}
