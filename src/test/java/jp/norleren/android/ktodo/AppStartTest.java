package jp.norleren.android.ktodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.norleren.android.ktodo.activity.MainActivity;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.utils.KEditDbTodo;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startShowsTodayAndMemoSections() throws Exception {
        TodoData memo = TodoData.getInstance();
        memo.setTitle("buy milk");
        memo.setType(0);
        KEditDbTodo.insertData(RuntimeEnvironment.getApplication(), memo);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.my_list_view);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < 4); i++) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // "Today" section, its no-data row, "Memo" section, the memo
        assertEquals(4, list.getAdapter().getCount());
        list.layout(0, 0, 480, 2000);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        String shown = texts.toString();
        assertTrue(shown, shown.contains(activity.getString(R.string.str_today_todo)));
        assertTrue(shown, shown.contains(activity.getString(R.string.str_memo)));
        assertTrue(shown, shown.contains("buy milk"));
    }

    private static void collect(android.view.View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
