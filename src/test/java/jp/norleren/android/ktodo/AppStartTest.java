/*
 * Robolectric test that a memo saved before start shows on MainActivity's first list, beside the
 * today section and its no-data row.
 */
package jp.norleren.android.ktodo;

import static jp.norleren.android.ktodo.TodoTestSupport.showsText;
import static jp.norleren.android.ktodo.TodoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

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
        TodoTestSupport.reset();
        TodoData memo = TodoData.getInstance();
        memo.setTitle("buy milk");
        memo.setType(0);
        KEditDbTodo.insertData(RuntimeEnvironment.getApplication(), memo);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.my_list_view);
        // The adapter is filled asynchronously, so the test waits for at least four rows before
        // checking the exact count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
        // "Today" section, its no-data row, "Memo" section, the memo
        assertEquals(4, list.getAdapter().getCount());
        // Laying out the list gives it a size, so its child rows are built before showsText
        // searches them.
        list.layout(0, 0, 480, 2000);
        assertTrue(showsText(list, activity.getString(R.string.str_today_todo)));
        assertTrue(showsText(list, activity.getString(R.string.str_memo)));
        assertTrue(showsText(list, "buy milk"));
    }
}
