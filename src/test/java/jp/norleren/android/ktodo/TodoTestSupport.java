package jp.norleren.android.ktodo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.norleren.android.common.mng.ImageManager;
import jp.norleren.android.common.utils.ApplicationUtils;
import jp.norleren.android.ktodo.dao.HandMemoDao;
import jp.norleren.android.ktodo.dao.ImageMemoDao;
import jp.norleren.android.ktodo.dao.TodoDao;
import jp.norleren.android.ktodo.entity.PrefData;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditDbHandMemo;
import jp.norleren.android.ktodo.utils.KEditDbImageMemo;
import jp.norleren.android.ktodo.utils.KEditDbTodo;

/** Shared by the tests: a fresh start per test, saving todos, waiting, and reading what is shown. */
public final class TodoTestSupport {
    public static final long DAY = 24L * 60 * 60 * 1000;

    private TodoTestSupport() {
    }

    /** AsyncTasks run on this real background thread, one at a time like AsyncTask.execute. */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
    private static final AtomicInteger PENDING = new AtomicInteger();

    /**
     * The DAOs, their holders, the image cache and the display metrics are process-wide statics,
     * while each Robolectric test has a new application and data directory: close and drop them.
     * AsyncTasks are then counted, so that settle() can wait for them.
     */
    public static void reset() {
        for (SQLiteOpenHelper h : new SQLiteOpenHelper[] {TodoDao.daoHelper, HandMemoDao.daoHelper, ImageMemoDao.daoHelper}) {
            if (h != null) {
                h.close();
            }
        }
        TodoDao.daoHelper = null;
        HandMemoDao.daoHelper = null;
        ImageMemoDao.daoHelper = null;
        KEditDbTodo.clear();
        KEditDbHandMemo.clear();
        KEditDbImageMemo.clear();
        ImageManager.getInstance().destroyCache();
        ImageManager.clearInstance();
        ApplicationUtils.clear();
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            PENDING.incrementAndGet();
            BACKGROUND.execute(() -> {
                try {
                    r.run();
                } finally {
                    PENDING.decrementAndGet();
                }
            });
        });
    }

    /** Runs the main looper until it and the background tasks have nothing left to do. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (PENDING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(2);
        }
        throw new AssertionError("background work did not finish");
    }

    /** Runs the main looper (and lets other threads work) until done holds, then lets a frame pass. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Taps a view (e.g. a footer tab) and lets the main looper run. */
    public static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 00:00 of the day `offset` days from today. */
    public static long day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(KEdit.getDefaultDateNow()[0]);
        cal.add(Calendar.DATE, offset);
        return cal.getTimeInMillis();
    }

    public static TodoData todo(String title, int type, int status, long date) {
        TodoData t = TodoData.getInstance();
        t.setTitle(title);
        t.setType(type);
        t.setStatus(status);
        t.setDate(date);
        t.setDateInfo(date);
        t.setPeriodFrom(date);
        t.setPeriodTo(date);
        t.setDayOfWeek("");
        return t;
    }

    /** Saves through the app and returns the last one's id (rows are told apart by update time). */
    public static int save(Context ctx, TodoData... todos) throws Exception {
        for (TodoData t : todos) {
            Thread.sleep(2);
            KEditDbTodo.insertData(ctx, t);
        }
        return KEditDbTodo.getDao(ctx).getLastInsertRow().get(0).getId();
    }

    /** The saved row with this title, or null (by id: getAllData leaves out finished rows). */
    public static TodoData byTitle(Context ctx, String title) throws Exception {
        for (int id = 1; id <= 40; id++) {
            TodoData t = KEditDbTodo.getData(ctx, id);
            if (t != null && title.equals(t.getTitle())) {
                return t;
            }
        }
        return null;
    }

    /** The alarm set for this action, or null. */
    public static ScheduledAlarm alarm(Context ctx, String action) {
        for (ScheduledAlarm a : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /** MainActivity's current function: (1)List (2)Confirm (3)Edit (4)Setting (5)Info (6)OneDayList. */
    public static int function(Activity a) {
        return ((PrefData) a.getApplication()).getFunction();
    }

    /** The fragment of this type that the activity holds, or null. */
    public static <T extends Fragment> T frag(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawable resource an ImageView shows, 0 for none. */
    public static int resId(View image) {
        Drawable d = ((ImageView) image).getDrawable();
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** True when a visible TextView under the view shows the text. */
    public static boolean showsText(View v, String s) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i), s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A black PNG picture of this size. */
    public static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
