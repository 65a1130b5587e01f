package jp.norleren.android.ktodo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.norleren.android.common.dao.db.BaseDBDao;
import jp.norleren.android.ktodo.entity.db.ImageMemoData;

/**
 * <pre>
 * TODOのイメージメモのデータ紐付けDao
 * </pre>
 *
 */
public class ImageMemoDao extends BaseDBDao {

    /**
     * Schema version that getInstance passes to the base DAO; onUpgrade drops and recreates the
     * table, so any upgrade that reaches it discards every stored image memo.
     */
    public static final int    DBVERSION = 1;

    public static final String TABLE_NAME = "K_TODO_IMAGE_MEMO_TABLE";

    /**
     * イメージメモアクセスオブジェクト
     */
    public static ImageMemoDao daoHelper;

    public static final String COL_ID = "id";
    public static final String COL_TODO_ID = "todo_id";
    public static final String COL_PAGE_INDEX = "page_index";
    public static final String COL_IMAGE_MEMO = "image_memo";
    public static final String COL_CREATE_DATE = "create_date";
    public static final String COL_UPDATE_DATE = "update_date";

    public static final String[] COLS =
    {
        COL_ID,
        COL_TODO_ID,
        COL_PAGE_INDEX,
        COL_IMAGE_MEMO,
        COL_CREATE_DATE,
        COL_UPDATE_DATE,
    };

    /**
     *
     * コンストラクタ
     *
     * @param context
     * @param factory
     * @param dbVersion
     *
     */
    public ImageMemoDao(Context context, SQLiteDatabase.CursorFactory factory, int dbVersion) {
        super(context, TABLE_NAME, factory, dbVersion);
    }

    /**
     * <pre>
     * テーブルを作成する。
     * </pre>
     *
     * @param db
     *            データベースオプジェクト
     *
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds CREATE TABLE with id as an autoincrement integer primary key. The type name
        // LONGBLOB contains BLOB, so SQLite gives image_memo BLOB affinity and keeps the bytes as
        // given. The NUMERIC dates are read back with getLong.
        StringBuffer qry = new StringBuffer();
        qry.append("CREATE TABLE").append(" ").append(TABLE_NAME)
            .append(" ")
            .append("(")
            .append(COL_ID).append(" ").append("integer primary key autoincrement")
            .append(" ").append(", ")
            .append(" ").append(COL_TODO_ID).append(" ").append("INTEGER")
            .append(", ")
            .append(" ").append(COL_PAGE_INDEX).append(" ").append("INTEGER")
            .append(", ")
            .append(" ").append(COL_IMAGE_MEMO).append(" ").append("LONGBLOB")
            .append(", ")
            .append(" ").append(COL_CREATE_DATE).append(" ").append("NUMERIC")
            .append(", ")
            .append(" ").append(COL_UPDATE_DATE).append(" ").append("NUMERIC")
            .append(" ")
            .append(")")
            ;

        db.execSQL(qry.toString());
    }

    /**
     * <pre>
     * テーブルを更新する。
     * （前のテーブルを削除し、新しいテーブルを作成。）
     * </pre>
     *
     * @param db
     *            データベースオプジェクト
     * @param oldVersion
     *            バージョン
     * @param newVersion
     *
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the whole table with its rows and rebuilds it through onCreate; oldVersion and
        // newVersion are not consulted, so every upgrade has the same effect.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     *
     * インスタンスを返す
     *
     * @param context
     *            コンテキスト
     * @return DAO
     *
     */
    public static ImageMemoDao getInstance(Context context) {
        // Creates the instance on the first call, with no cursor factory. Later calls return that
        // same object whatever context they pass, so the first context is the one kept.
        if (daoHelper == null) {
            daoHelper = new ImageMemoDao(context, null, DBVERSION);
        }
        return daoHelper;
    }

    /**
     * イメージメモデータにカーソルの内容を設定する
     *
     * @param cursor
     *            カーソル
     * @param data
     *            設定先のデータオブジェクト
     *
     * @throws Exception
     */
    public synchronized void setData(Cursor cursor, ImageMemoData data) throws Exception {
        // Reads by position, so the cursor must have been queried with COLS in that order; a null
        // cursor or null data leaves everything unchanged.
        if ((cursor != null) && (data != null)) {
            int colIndex = 0;
            data.setId(cursor.getInt(colIndex++));
            data.setTodoId(cursor.getInt(colIndex++));
            data.setPageIndex(cursor.getInt(colIndex++));
            data.setImageMemo(cursor.getBlob(colIndex++));
            data.setCreateDate(cursor.getLong(colIndex++));
            data.setUpdateDate(cursor.getLong(colIndex++));
        }
    }

    /**
     *
     * 登録されているイメージメモデータを全て取得する
     *
     * @throws Exception
     *             例外エラーの場合
     *
     */
    public List<ImageMemoData> getAllData() throws Exception {
        List<ImageMemoData> ret;
        List<String> selectArgsList = new ArrayList<String>();
        StringBuffer selection = new StringBuffer();
        StringBuffer order = new StringBuffer();
        order.append(COL_TODO_ID).append(" ").append("asc")
              .append(", ").append(COL_PAGE_INDEX).append(" ").append("asc")
              .append(", ").append(COL_CREATE_DATE).append(" ").append("asc")
              .append(", ").append(COL_UPDATE_DATE).append(" ").append("asc")
              ;
        // An empty selection string with an empty argument array applies no filter, so every row
        // of the table is returned.
        String[] selectionArgs = selectArgsList.toArray(new String[0]);
        ret = getData(selection.toString(), selectionArgs, order.toString());
        if (ret == null) {
            ret = ImageMemoData.getInstanceList();
        }
        return ret;
    }

    /**
     *
     * 指定IDのイメージメモデータを取得する
     *
     * @throws Exception
     *             例外エラーの場合
     *
     */
    public List<ImageMemoData> getData(int id) throws Exception {
        List<ImageMemoData> ret;

        StringBuffer selection = new StringBuffer();
        // Matches the primary key, so the list holds at most one row; an id that is not stored
        // gives an empty list.
        selection.append(COL_ID)
            .append(" = ? ")
            ;
        String[] selectionArgs = new String[]{String.valueOf(id)};
        StringBuffer order = new StringBuffer();
        order.append(COL_TODO_ID).append(" ").append("asc")
              .append(", ").append(COL_PAGE_INDEX).append(" ").append("asc")
              .append(", ").append(COL_CREATE_DATE).append(" ").append("asc")
              .append(", ").append(COL_UPDATE_DATE).append(" ").append("asc")
              ;
        ret = getData(selection.toString(), selectionArgs, order.toString());
        if (ret == null) {
            ret = ImageMemoData.getInstanceList();
        }
        return ret;
    }

    /**
     *
     * 登録されている指定TodoIDのイメージメモデータを全て取得する
     *
     * @throws Exception
     *             例外エラーの場合
     *
     */
    public List<ImageMemoData> getTodoData(int todoId) throws Exception {
        List<ImageMemoData> ret;

        StringBuffer selection = new StringBuffer();
        selection.append(COL_TODO_ID)
            .append(" = ? ")
            ;
        String[] selectionArgs = new String[]{String.valueOf(todoId)};
        StringBuffer order = new StringBuffer();
        order.append(COL_TODO_ID).append(" ").append("asc")
              .append(", ").append(COL_PAGE_INDEX).append(" ").append("asc")
              .append(", ").append(COL_CREATE_DATE).append(" ").append("asc")
              .append(", ").append(COL_UPDATE_DATE).append(" ").append("asc")
              ;
        ret = getData(selection.toString(), selectionArgs, order.toString());
        if (ret == null) {
            ret = ImageMemoData.getInstanceList();
        }
        return ret;
    }

    /**
     *
     * 指定したTodoIDのデータを全て削除する。<br>
     * （トランザクションの主な方はメソッド箇所で設定）。
     *
     * @param todoId
     *            削除対象のTodoID
     *
     */
    public synchronized void deleteTodoData(int todoId) {
        StringBuffer selection = new StringBuffer();
        selection.append(COL_TODO_ID).append(" = ? ");
        String selectionArgs[] = { String.valueOf(todoId) };
        deleteData(selection.toString(), selectionArgs, true);
    }

    /**
     *
     * 登録されている全イメージメモデータを削除する。<br>
     * （トランザクションの主な方はメソッド箇所で設定）。
     *
     */
    public synchronized void deleteAllData() {
        // A null selection and null args give no WHERE clause, which deletes every row of the
        // table.
        String selection = null;
        String[] selectionArgs = null;
        try {
            deleteData(selection, selectionArgs, true);
        } catch (Exception ex) {
        }
    }

    /**
     *
     * 登録されているIDのイメージメモデータを全て削除する。<br>
     * （トランザクションの主な方はメソッド箇所で設定）。
     *
     */
    public synchronized void deleteData(int id) {
        StringBuffer selection = new StringBuffer();
        // Removes the single row whose primary key equals id.
        selection.append(COL_ID).append(" = ? ");
        String[] selectionArgs = new String[]{String.valueOf(id)};
        deleteData(selection.toString(), selectionArgs, true);
    }

    /**
     *
     * 登録されているイメージメモデータでK_TODO_TABLEに存在しないTODOIDのデータを全て削除する。<br>
     * （トランザクションの主な方はメソッド箇所で設定）。
     *
     */
    public synchronized void deleteTodoData() {
        StringBuffer selection = new StringBuffer();
        selection.append("NOT EXISTS")
            .append(" ")
            .append("( SELECT * FROM ")
            .append("K_TODO_TABLE")
            .append(" WHERE ")
            .append("K_TODO_TABLE.id")
            .append(" = ")
            .append(TABLE_NAME).append(".").append(COL_TODO_ID)
            .append(")")
            ;
        String[] selectionArgs = new String[]{};
        deleteData(selection.toString(), selectionArgs, true);
    }

    /**
     *
     * 登録されているデータを削除する。<br>
     * （トランザクションの主な方はメソッド箇所で設定）。
     *
     * @param todoIds
     *            Todo idリスト
     *
     */
    public synchronized void deleteTodoData(List<String> todoIds) {
        if ((todoIds != null) && (todoIds.size() != 0)) {
            StringBuffer selection = new StringBuffer();
            for(String id : todoIds) {
                if (selection.length() > 0) {
                    selection.append(" OR ");
                }
                selection.append(COL_TODO_ID).append(" = ? ");
            }
            String[] selectionArgs = todoIds.toArray(new String[0]);
            if ((selectionArgs != null) && (selectionArgs.length != 0)) {
                deleteData(selection.toString(), selectionArgs, true);
            }
        }
    }

    /**
     * 登録されているデータを削除する。
     *
     * @param whereClause
     *            条件文
     * @param whereArgs
     *            引数リスト
     *
     */
    private synchronized void deleteData(String whereClause, String[] whereArgs, boolean transactionFlg) {
        try {
            // Deletes through the inherited delete, then calls endTransaction when transactionFlg
            // is true, which every caller in this class passes.
            delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception ex) {
        }
        if (transactionFlg == true) {
            endTransaction();
        }
    }

    /**
     * <pre>
     * 登録されているデータを更新する。<br>
     * </pre>
     *
     * @param bfData
     *            更新前データ
     * @param afData
     *            更新後データ
     *
     */
    public synchronized void updateData(ImageMemoData bfData, ImageMemoData afData) {
        // Nothing happens unless both arguments are non-null; the row is looked up by bfData's id,
        // while the new values come from afData.
        if ((bfData != null) && (afData != null)) {
            StringBuffer selection = new StringBuffer();
            selection.append(COL_ID).append(" = ? ");
            String[] selectionArgs = new String[]{String.valueOf(bfData.getId())};
            try {
                // setInsertData leaves the id out, so an update keeps the row's id, and the insert
                // branch gets a new autoincrement id rather than bfData's.
                setInsertData(afData);
                if (getValues() != null) {
                    List<ImageMemoData> data = getData(bfData.getId());
                    if ((data != null) && (data.size() > 0)) {
                        updateData(selection.toString(), selectionArgs, true);
                    } else {
                        insert(TABLE_NAME);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * <pre>
     * 登録されているデータを更新する。<br>
     * </pre>
     *
     * @param whereClause
     *            更新条件
     * @param whereArgs
     *            更新引数リスト
     * @param transactionFlg
     *            トランザクション終了有無
     *
     */
    private synchronized void updateData(String whereClause, String[] whereArgs, boolean transactionFlg) {
        try {
            // Updates the matching rows with the values the base DAO holds, which
            // updateData(ImageMemoData, ImageMemoData) fills through setInsertData just before
            // calling this.
            update(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception ex) {
        }
        if (transactionFlg == true) {
            endTransaction();
        }
    }

    /**
     * <pre>
     * 登録されているデータを全て取得する
     * <pre>
     *
     * @param selection
     *            選択条件
     * @param selectionArgs
     *            条件引数
     * @return List<ImageMemoData> データリスト
     *
     * @throws Exception
     *
     */
    private synchronized List<ImageMemoData> getData(
            String selection, String[] selectionArgs, String order) throws Exception {
        // Starts from an empty list, so a query with no rows returns an empty list.
        List<ImageMemoData> ret = ImageMemoData.getInstanceList();
        Cursor cursor = null;
        try {
            cursor = query(TABLE_NAME, COLS, selection, selectionArgs, order);
            // Walks exactly getCount rows from the first row, copying each into a new
            // ImageMemoData through setData.
            int rowNum = cursor.getCount();

            cursor.moveToFirst();
            for (int row = 0; row < rowNum; row++) {
                ImageMemoData data = ImageMemoData.getInstance();
                setData(cursor, data);
                ret.add(data);
                cursor.moveToNext();
            }
        } catch (SQLException e) {
            throw e;
        } finally {
            // Runs whether the loop finishes or throws, and closes the cursor only if it is still
            // open.
            if ((cursor != null) && (cursor.isClosed() == false)) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * <pre>
     * データを登録する。
     * </pre>
     *
     * @param insData
     *            登録データ
     * @throws Exception

     */
    public synchronized void dataInsert(ImageMemoData insData) throws Exception {
        // Null insData does nothing. If a row with insData's id already exists, the method returns
        // without inserting. Because the values never include the id, an inserted row gets a fresh
        // autoincrement id.
        if (insData != null) {
            // ID検索
            int id = insData.getId();
            try {
                setInsertData(insData);
                if (getValues() != null) {
                    // 既に登録されているを確認。
                    List<ImageMemoData> datas = getData(id);
                    if ((datas != null) && (datas.size() != 0)) {
                        return;
                    }
                    insert(TABLE_NAME);
                }
            } catch (Exception ex) {
                throw ex;
            }
           endTransaction();
        }
    }

    /**
     * 登録・更新用のContentValuesを作成する
     */
    public synchronized void setInsertData(ImageMemoData data) {
        // Replaces the held ContentValues with a fresh one holding the five non-key columns; null
        // data leaves the previously held values untouched.
        if (data != null) {
            setValues(new ContentValues());
            getValues().put(COL_TODO_ID, data.getTodoId());
            getValues().put(COL_PAGE_INDEX, data.getPageIndex());
            getValues().put(COL_IMAGE_MEMO, data.getImageMemo());
            getValues().put(COL_CREATE_DATE, data.getCreateDate());
            getValues().put(COL_UPDATE_DATE, data.getUpdateDate());
        }
    }
}
