package jp.norleren.android.ktodo.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.norleren.android.ktodo.TodoTestSupport;
import jp.norleren.android.ktodo.entity.db.HandMemoData;
import jp.norleren.android.ktodo.entity.db.ImageMemoData;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.utils.KEditDbHandMemo;
import jp.norleren.android.ktodo.utils.KEditDbImageMemo;
import jp.norleren.android.ktodo.utils.KEditDbTodo;

/** The shared transaction of the DAOs, and how memo pages are saved and deleted per todo. */
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {
    /**
     * Robolectric's application context, passed to every KEditDb helper below.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TodoTestSupport.reset();
    }

    static HandMemoData page(int todoId, String memo) {
        HandMemoData d = HandMemoData.getInstance();
        d.setTodoId(todoId);
        d.setHandMemo(memo);
        return d;
    }

    @Test
    public void writesShareOneTransactionAndAQueryAloneIsClosed() throws Exception {
        TodoDao dao = KEditDbTodo.getDao(ctx);
        TodoData t = TodoTestSupport.todo("first", 1, 0, TodoTestSupport.day(0));
        dao.setInsertData(t);
        long id = dao.insert(TodoDao.TABLE_NAME);
        t.setTitle("second");
        dao.setInsertData(t);
        // The update runs on the same dao before endTransaction and must match exactly the one row
        // just inserted.
        assertEquals(1, dao.update(TodoDao.TABLE_NAME, "id = ?", new String[] {String.valueOf(id)}));
        dao.endTransaction();
        assertEquals("second", KEditDbTodo.getData(ctx, (int) id).getTitle());

        // A read alone on the dao, then endTransaction; updateStatus below must still return true
        // and store status 9.
        dao.getData((int) id);
        dao.endTransaction();
        assertEquals(true, KEditDbTodo.updateStatus(ctx, (int) id, 9));
        assertEquals(9, KEditDbTodo.getData(ctx, (int) id).getStatus());
    }

    @Test
    public void firstSavedPagesBelongToTheTodoAndAnEmptyPageTakesNewText() throws Exception {
        KEditDbHandMemo.updateInsertDatas(ctx, 7, Arrays.asList(page(-1, null)));
        List<HandMemoData> saved = KEditDbHandMemo.getTodoData(ctx, 7);
        assertEquals(1, saved.size());
        assertEquals(null, saved.get(0).getHandMemo());

        KEditDbHandMemo.updateInsertDatas(ctx, 7, Arrays.asList(page(-1, "1,2")));
        assertEquals("1,2", KEditDbHandMemo.getTodoData(ctx, 7).get(0).getHandMemo());

        ImageMemoData image = ImageMemoData.getInstance();
        image.setImageMemo(new byte[] {1, 2});
        KEditDbImageMemo.updateInsertDatas(ctx, 7, Arrays.asList(image));
        assertEquals(1, KEditDbImageMemo.getTodoData(ctx, 7).size());
    }

    @Test
    public void bulkDeleteRemovesThePagesOfTheGivenTodos() throws Exception {
        KEditDbHandMemo.insertData(ctx, page(2, "of todo 2"));
        KEditDbHandMemo.insertData(ctx, page(1, "of todo 1"));
        KEditDbHandMemo.getDao(ctx).deleteTodoData(Arrays.asList("1"));
        assertEquals(0, KEditDbHandMemo.getTodoData(ctx, 1).size());
        assertEquals(1, KEditDbHandMemo.getTodoData(ctx, 2).size());
    }
}
