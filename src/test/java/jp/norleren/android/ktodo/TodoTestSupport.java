package jp.norleren.android.ktodo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.function.BooleanSupplier;

import jp.norleren.android.ktodo.dao.HandMemoDao;
import jp.norleren.android.ktodo.dao.ImageMemoDao;
import jp.norleren.android.ktodo.dao.TodoDao;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.utils.KEditDbHandMemo;
import jp.norleren.android.ktodo.utils.KEditDbImageMemo;
import jp.norleren.android.ktodo.utils.KEditDbTodo;

/** Helpers for the issue-5 tests: fresh DAO singletons per test, todo rows, waiting. */
final class TodoTestSupport {
    static final long DAY = 24L * 60 * 60 * 1000;

    private TodoTestSupport() {
    }

    /** The DAOs are process-wide singletons; each Robolectric test has a new data directory. */
    static void resetDb() {
        TodoDao.daoHelper = null;
        HandMemoDao.daoHelper = null;
        ImageMemoDao.daoHelper = null;
        KEditDbTodo.clear();
        KEditDbHandMemo.clear();
        KEditDbImageMemo.clear();
    }

    static TodoData todo(String title, int type, int status, long date) {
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

    static void save(Context ctx, TodoData... todos) throws Exception {
        for (TodoData t : todos) {
            KEditDbTodo.insertData(ctx, t);
        }
    }

    /** The saved row with this title, or null (by id: getAllData leaves out finished rows). */
    static TodoData byTitle(Context ctx, String title) throws Exception {
        for (int id = 1; id <= 40; id++) {
            TodoData t = KEditDbTodo.getData(ctx, id);
            if (t != null && title.equals(t.getTitle())) {
                return t;
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Taps a view (e.g. a footer tab) and lets the fragment transaction run. */
    static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View screen(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
