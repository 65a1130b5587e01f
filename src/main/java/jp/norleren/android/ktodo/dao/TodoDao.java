package jp.norleren.android.ktodo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.norleren.android.common.dao.db.BaseDBDao;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.utils.KEdit;

/*--
 * Todoテーブル データアクセスヘルパー
 * 
 --*/
public class TodoDao extends BaseDBDao {
    
    /**
     * Also passed to the superclass constructor as its name argument, and used as the target of
     * every query, insert, update and delete in this class.
     */
    public static final String TABLE_NAME           = "K_TODO_TABLE";
    /**
     * Version given to the shared instance; when onUpgrade runs, this class drops and recreates
     * the table, so stored rows do not survive a version change handled that way.
     */
    public static final int DBVERSION               = 1;
    
    /**
     * Cached instance returned by getInstance; it stays null until the first call and nothing in
     * this class resets it.
     */
    public static TodoDao daoHelper;
    
    /*--- カラム ---*/
    public static final String COL_ID               = "id";                 // ID
    public static final String COL_TITLE            = "title";              // 内容 / 題名
    public static final String COL_MEMO             = "memo";               // 詳細メモ
    public static final String COL_ICON             = "icon";               // アイコンid
    public static final String COL_LEVEL            = "level";              // 重要度
    public static final String COL_STATUS           = "status";             // ステータス
    public static final String COL_TYPE             = "type";               // タイプ
    public static final String COL_DATE             = "date";               // 日
    public static final String COL_DATE_INFO        = "date_info";          // 日付追加情報
    public static final String COL_PERIOD_FROM      = "period_from";        // 期間From
    public static final String COL_PERIOD_TO        = "period_to";          // 期間To
    public static final String COL_DAY_OF_WEEK      = "day_of_week";        // この日付が曜日の場合の曜日フラグ
    /**
     * The stored column name is spelled coor_id, which differs from the constant's name; changing
     * the string would point queries at a column that existing tables do not have.
     */
    public static final String COL_COLOR_ID         = "coor_id";            // 選択色id
    public static final String COL_GROUP_ID         = "group_id";           // グループid
    public static final String COL_ALARM_TYPE       = "alarm_type";         // アラームタイプ
    public static final String COL_ALARM_DATE       = "alarm_date";         // アラーム日時
    public static final String COL_REPEAT_TYPE      = "repeat_type";        // リピートタイプ
    public static final String COL_SORT_NO          = "sort_no";            // ソートNo
    public static final String COL_CREATE_DATE      = "create_date";        // 作成日
    public static final String COL_UPDATE_DATE      = "update_date";        // 更新日
    
    /**
     * Projection for every query. setData reads the cursor by position, so this order and the read
     * order in setData must stay identical. Adding a column means appending it here, in onCreate,
     * in setData and in setInsertData.
     */
    public static final String[] COLS = {
        COL_ID, COL_TITLE, COL_MEMO, COL_ICON, COL_LEVEL, COL_STATUS, 
        COL_TYPE, COL_DATE, COL_DATE_INFO, COL_PERIOD_FROM, COL_PERIOD_TO, 
        COL_DAY_OF_WEEK, COL_COLOR_ID, COL_GROUP_ID, COL_ALARM_TYPE, 
        COL_ALARM_DATE, COL_REPEAT_TYPE, COL_SORT_NO, 
        COL_CREATE_DATE, COL_UPDATE_DATE
    };

    /**
     * call get Dao instance method
     * 
     * @param context
     * @param factory
     * @param version
     */
    public TodoDao(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        // The table name is forwarded as the superclass's name argument; the factory may be null,
        // which is what getInstance passes.
        super(context, TABLE_NAME, factory, version);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds CREATE TABLE K_TODO_TABLE (id integer primary key autoincrement, title TEXT, ...)
        // with extra spaces that SQLite ignores. Date columns are NUMERIC and receive long values;
        // day_of_week, alarm_type, alarm_date and repeat_type are declared TEXT.
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE");
        sb.append(" ");
        sb.append(TABLE_NAME);
        sb.append(" ");
        sb.append("(");
        sb.append(COL_ID);
        sb.append(" ");
        // Because id is an autoincrement integer primary key, setInsertData leaves it out and
        // SQLite assigns a value on insert.
        sb.append("integer primary key autoincrement ");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_TITLE);
        sb.append(" ");
        sb.append("TEXT");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_MEMO);
        sb.append(" ");
        sb.append("TEXT");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_ICON);
        sb.append(" ");
        sb.append("INTEGER");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_LEVEL);
        sb.append(" ");
        sb.append("INTEGER");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_STATUS);
        sb.append(" ");
        sb.append("INTEGER");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_TYPE);
        sb.append(" ");
        sb.append("INTEGER");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_DATE);
        sb.append(" ");
        sb.append("NUMERIC");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_DATE_INFO);
        sb.append(" ");
        sb.append("NUMERIC");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_PERIOD_FROM);
        sb.append(" ");
        sb.append("NUMERIC");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_PERIOD_TO);
        sb.append(" ");
        sb.append("NUMERIC");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_DAY_OF_WEEK);
        sb.append(" ");
        sb.append("TEXT");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_COLOR_ID);
        sb.append(" ");
        sb.append("INTEGER");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_GROUP_ID);
        sb.append(" ");
        sb.append("INTEGER");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_ALARM_TYPE);
        sb.append(" ");
        sb.append("TEXT");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_ALARM_DATE);
        sb.append(" ");
        sb.append("TEXT");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_REPEAT_TYPE);
        sb.append(" ");
        sb.append("TEXT");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_SORT_NO);
        sb.append(" ");
        sb.append("INTEGER");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_CREATE_DATE);
        sb.append(" ");
        sb.append("NUMERIC");
        sb.append(", ");
        sb.append(" ");
        sb.append(COL_UPDATE_DATE);
        sb.append(" ");
        sb.append("NUMERIC");
        // The last column has no trailing comma; a column appended after it needs the ", "
        // separator added before it.
        sb.append(" ");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change is handled by discarding the table and rebuilding it through onCreate,
        // not by migrating rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Todoデータアクセスオブジェクトを取得する
     * 
     * @param context android.app.Activity#this
     * @return TodoDAO
     */
    public static TodoDao getInstance(Context context) {
        // Only the first call builds the instance, so the context from that call is the one kept;
        // contexts passed on later calls are ignored.
        if (daoHelper == null) {
            // create instance
            daoHelper = new TodoDao(context, null, DBVERSION);
        }
        return daoHelper;
    }
    
    /**
     * [共通] Data bindingメソッド
     * 
     * @param cursor
     * @param data
     */
    public synchronized void setData(Cursor cursor, TodoData data) throws Exception {
        
        // A null cursor or target leaves everything unchanged and raises no error.
        if (cursor == null || data == null) {
            return;
        }
        
        // COLSの並び順でカラムを読み込む
        int index = 0;
        // index advances after each read, so column 0 is id and column 19 is update_date, matching
        // COLS; a cursor built with a different projection would put values into the wrong fields.
        data.setId(cursor.getInt(index++));
        data.setTitle(cursor.getString(index++));
        data.setMemo(cursor.getString(index++));
        data.setIcon(cursor.getInt(index++));
        data.setLevel(cursor.getInt(index++));
        data.setStatus(cursor.getInt(index++));
        data.setType(cursor.getInt(index++));
        data.setDate(cursor.getLong(index++));
        data.setDateInfo(cursor.getLong(index++));
        data.setPeriodFrom(cursor.getLong(index++));
        data.setPeriodTo(cursor.getLong(index++));
        data.setDayOfWeek(cursor.getString(index++));
        data.setColorId(cursor.getInt(index++));
        data.setGroupId(cursor.getInt(index++));
        data.setAlarmType(cursor.getInt(index++));
        data.setAlarmDate(cursor.getLong(index++));
        data.setRepeatType(cursor.getInt(index++));
        data.setSortNo(cursor.getInt(index++));
        data.setCreateDate(cursor.getLong(index++));
        data.setUpdateDate(cursor.getLong(index++));
    }
    
    
    /**
     * 全データ取得メソッド

     * @return List<TodoData> 
     */
    public List<TodoData> getAllData() throws Exception {
        // Selection built here: types 6, 3, 4 and 5 always match; type 1 matches when status is 0
        // or date is at or after todayTimes[0]; type 2 matches when status is 0 or period_to is at
        // or after todayTimes[0].
        List<TodoData> ret = null;
        
        String selection = null;
        String[] selectionArgs = null;
        String order = null;
        
        List<String> keyArray   = new ArrayList<String>();
        StringBuffer sbTmp      = new StringBuffer();
        // Only element 0 is used in this method, as the lower bound compared with date and
        // period_to.
        long[] todayTimes       = KEdit.getDefaultDateNow();
        
        sbTmp.append("( ");
        sbTmp.append(COL_TYPE);
        sbTmp.append(" = ? ");
        sbTmp.append(" OR ");
        sbTmp.append(COL_TYPE);
        sbTmp.append(" = ? ");
        sbTmp.append(" OR ");
        sbTmp.append(COL_TYPE);
        sbTmp.append(" = ? ");
        sbTmp.append(" OR ");
        sbTmp.append(COL_TYPE);
        sbTmp.append(" = ? ");
        sbTmp.append(" ) ");
        // Arguments are bound to the ? marks by position, so they are added in the same order as
        // the placeholders above: 6, 3, 4, 5.
        keyArray.add(String.valueOf(6));
        keyArray.add(String.valueOf(3));
        keyArray.add(String.valueOf(4));
        keyArray.add(String.valueOf(5));
        
        sbTmp.append("or ");
        sbTmp.append("( ");
        sbTmp.append(COL_TYPE);
        sbTmp.append(" = ? ");
        sbTmp.append("AND ");
        sbTmp.append("( ");
        sbTmp.append(COL_STATUS);
        sbTmp.append(" = ? ");
        sbTmp.append("OR ");
        sbTmp.append(COL_DATE);
        sbTmp.append(" >= ? ");
        sbTmp.append(") ");
        sbTmp.append(") ");
        // Binds type = 1, status = 0 and date >= todayTimes[0]. Example: a type-1 item dated last
        // week with status 0 still matches through the status test, while the same item with any
        // other status does not.
        keyArray.add(String.valueOf(1));
        keyArray.add(String.valueOf(0));
        keyArray.add(String.valueOf(todayTimes[0]));
        
        sbTmp.append("or ");
        sbTmp.append("( ");
        sbTmp.append(COL_TYPE);
        sbTmp.append(" = ? ");
        sbTmp.append("AND ");
        sbTmp.append("( ");
        sbTmp.append(COL_STATUS);
        sbTmp.append(" = ? ");
        sbTmp.append("OR ");
        sbTmp.append(COL_PERIOD_TO);
        sbTmp.append(" >= ? ");
        sbTmp.append(") ");
        sbTmp.append(") ");
        // Same rule for type 2, but tested against period_to, so a period that ends today or later
        // matches even if it began earlier.
        keyArray.add(String.valueOf(2));
        keyArray.add(String.valueOf(0));
        keyArray.add(String.valueOf(todayTimes[0]));
        
        // 「日付」昇順
        // 「期間From」昇順
        // 「期間To」昇順
        // 「完了」昇順
        // 「重要度」降順
        // 「内容」昇順
        // 「作成日」昇順
        // 「更新日」降順
        StringBuffer sb = new StringBuffer();
        // Each entry ends with ", " except the last, so the ORDER BY text has no trailing
        // separator.
        sb.append(COL_DATE);    sb.append(" "); sb.append("asc");   sb.append(", ");
        sb.append(COL_PERIOD_FROM); sb.append(" "); sb.append("asc");   sb.append(", ");
        sb.append(COL_PERIOD_TO);   sb.append(" "); sb.append("asc");   sb.append(", ");
        sb.append(COL_STATUS);      sb.append(" "); sb.append("asc");   sb.append(", ");
        sb.append(COL_LEVEL);       sb.append(" "); sb.append("desc");  sb.append(", ");
        sb.append(COL_TITLE);       sb.append(" "); sb.append("asc");   sb.append(", ");
        sb.append(COL_CREATE_DATE); sb.append(" "); sb.append("asc");   sb.append(", ");
        sb.append(COL_UPDATE_DATE); sb.append(" "); sb.append("desc");
        order = sb.toString();

        selection       = sbTmp.toString();
        // Ten arguments for the ten placeholders: four type values, then three for the type-1
        // group and three for the type-2 group.
        selectionArgs   = keyArray.toArray(new String[0]);
        
        ret = getData(selection, selectionArgs, order);
        if (ret == null) {
            ret = TodoData.getInstanceList();
        }
        
        return ret;
    }

    /**
     * 指定IDデータ取得メソッド
     * 
     * @param id
     * @return List<TodoData> 
     */
    public List<TodoData> getData(int id) throws Exception {
        // Returns a list rather than one object: it is empty when no row has this id and holds at
        // most one element, because id is the primary key.
        List<TodoData> ret = null;
        
        String selection = null;
        String[] selectionArgs = null;
        String order = null;
        
        StringBuffer sb = new StringBuffer();
        sb.append(COL_ID); sb.append(" = ? ");
        selection = sb.toString();
        // The int id is bound as its decimal string, as every argument in this class is.
        selectionArgs = new String[] {String.valueOf(id)};
        
        sb = new StringBuffer();
        sb.append(COL_ID); sb.append(" ");
        sb.append("asc");
        order = sb.toString();
        
        ret = getData(selection, selectionArgs, order);
        if (ret == null) {
            ret = TodoData.getInstanceList();
        }
        
        return ret;
    }
    
    /**
     * データ全削除メソッド
     */
    public synchronized void deleteAllData() {
        // Passes a null selection and null arguments to the private helper; any exception is
        // caught and not rethrown.
        String selectString = null;
        String[] selectArray = null;
        try {
            deleteData(selectString, selectArray, true);
        } catch (Exception e) {
        }
    }
    
    /**
     * 指定ID削除メソッド
     * 
     * @param id
     */
    public synchronized void deleteData(int id) {
        
        String selectString = null;
        String[] selectArray = null;
        
        StringBuffer sb = new StringBuffer();
        sb.append(COL_ID); sb.append(" = ? ");
        selectString = sb.toString();
        selectArray = new String[] {String.valueOf(id)};
        
        // The flag is true, so the helper ends the transaction after the delete.
        deleteData(selectString, selectArray, true);
    }
    
    /**
     * 条件データ削除実行処理
     * 
     * @param selection
     * @param selectionArgs
     * @param transactionFlg
     */
    private synchronized void deleteData(String selection, String[] selectionArgs, boolean transactionFlg) {
        
        try {
            // An exception from delete is caught here, so endTransaction below still runs when the
            // delete fails.
            delete(TABLE_NAME, selection, selectionArgs);
        } catch (Exception e) {
        }
        
        // Every caller in this class passes true.
        if (transactionFlg) {
            // トランザクションクローズ
            endTransaction();
        }
        
    }
    
    /**
     * 指定IDデータ更新メソッド
     * 
     * @param bfData
     * @param afData
     */
    public synchronized void updateData(TodoData bfData, TodoData afData) {
        
        // bfData supplies the id to look up and afData supplies the new column values; a null in
        // either makes the call do nothing.
        if (bfData == null || afData == null) {
            return;
        }
        
        String selection = null;
        String[] selectionArgs = null;
        
        StringBuffer sb = new StringBuffer();
        sb.append(COL_ID); sb.append(" = ? ");
        selection = sb.toString();
        selectionArgs = new String[] {String.valueOf(bfData.getId())};
        
        try {
            // insert and update receive no values argument here, so setInsertData must fill the
            // inherited values holder before either is called.
            setInsertData(afData);
            
            if (getValues() != null) {
                // Acts as an upsert keyed on bfData's id: no existing row leads to insert, an
                // existing row leads to an update limited to id = bfData's id. Since setInsertData
                // omits id, an insert gets a new autoincrement id rather than bfData's id. Only
                // the update branch ends the transaction.
                List<TodoData> data = getData(bfData.getId());
                
                if (data == null || data.size() <= 0) {
                    // insert
                    insert(TABLE_NAME);
                } else {
                    // update
                    updateData(selection, selectionArgs, true);
                }
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * 条件データ更新処理
     * 
     * @param selection
     * @param selectionArgs
     * @param transactionFlg
     */
    private synchronized void updateData(String selection, String[] selectionArgs, boolean transactionFlg) {
        
        try {
            // Same pattern as the delete helper: the exception is caught, then endTransaction runs
            // when the flag is set.
            update(TABLE_NAME, selection, selectionArgs);
        } catch (Exception e) {
        }
        
        if (transactionFlg) {
            // トランザクションクローズ
            endTransaction();
        }
        
    }
    
    /**
     * [共通] データ取得メソッド
     * 
     * @param selection
     * @param selectionArgs
     * @param order
     * @return List<TodoData>
     */
    private List<TodoData> getData(String selection, String[] selectionArgs, String order) throws Exception {
        
        // Starts from an empty list, so a query with no rows returns an empty list rather than
        // null.
        List<TodoData> ret = TodoData.getInstanceList();
        
        Cursor cursor = null;
        try {
            // Get Result
            cursor = query(TABLE_NAME, COLS, selection, selectionArgs, order);
            // The row count drives the loop, and moveToFirst positions the cursor before the first
            // setData; with zero rows the loop body never runs.
            int numRows = cursor.getCount();
            cursor.moveToFirst();

            // Create TodoData Instance
            TodoData data = null;
            for (int i = 0; i < numRows; ++i) {
                data = TodoData.getInstance();
                setData(cursor, data);
                
                // Set Data
                ret.add(data);
                cursor.moveToNext();
            }
        } catch (SQLException e) {
            // SQLException is rethrown as is, and other exceptions pass through the throws clause;
            // in both cases finally closes the cursor.
            throw e;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        return ret;
    }
    
    /**
     * データ登録メソッド
     * 
     * @param todoData
     */
    public synchronized void dataInsert(TodoData todoData) throws Exception {
        
        // A null argument is ignored without error.
        if (todoData == null) {
            return;
        }
        
        // id取得
        int id = todoData.getId();
        // The id read above is used only to check for an existing row; it is never written,
        // because setInsertData excludes id.
        List<TodoData> data = null;
        
        try {
            setInsertData(todoData);
            
            if (getValues() != null) {
                // If a row with this id exists, the method returns without inserting and without
                // calling endTransaction. Only an insert, or a null values holder that skips both
                // branches, reaches the endTransaction call below.
                data = getData(id);
                
                if (data == null || data.size() == 0) {
                    insert(TABLE_NAME);
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            // Unlike the update and delete paths, failures here reach the caller.
            throw e;
        }
        
        // トランザクションクローズ
        endTransaction();
    }
    
    /**
     * 登録データ設定メソッド
     * 
     * @param todoData
     */
    public synchronized void setInsertData(TodoData todoData) {
        
        if (todoData == null) {
            return;
        }
        
        // A fresh ContentValues replaces the previous one, so no value from an earlier call
        // carries over. id is not put, which leaves it to autoincrement on insert and unchanged on
        // update.
        setValues(new ContentValues());
        getValues().put(COL_TITLE, todoData.getTitle());
        getValues().put(COL_MEMO, todoData.getMemo());
        getValues().put(COL_ICON, todoData.getIcon());
        getValues().put(COL_LEVEL, todoData.getLevel());
        getValues().put(COL_STATUS, todoData.getStatus());
        getValues().put(COL_TYPE, todoData.getType());
        getValues().put(COL_DATE, todoData.getDate());
        getValues().put(COL_DATE_INFO, todoData.getDateInfo());
        getValues().put(COL_PERIOD_FROM, todoData.getPeriodFrom());
        getValues().put(COL_PERIOD_TO, todoData.getPeriodTo());
        getValues().put(COL_DAY_OF_WEEK, todoData.getDayOfWeek());
        getValues().put(COL_COLOR_ID, todoData.getColorId());
        getValues().put(COL_GROUP_ID, todoData.getGroupId());
        getValues().put(COL_ALARM_TYPE, todoData.getAlarmType());
        getValues().put(COL_ALARM_DATE, todoData.getAlarmDate());
        getValues().put(COL_REPEAT_TYPE, todoData.getRepeatType());
        getValues().put(COL_SORT_NO, todoData.getSortNo());
        getValues().put(COL_CREATE_DATE, todoData.getCreateDate());
        getValues().put(COL_UPDATE_DATE, todoData.getUpdateDate());
    }
    
    /**
     * 前回追加したデータを取得
     * 
     * @return List<TodoData>
     */
    public List<TodoData> getLastInsertRow() throws Exception {
        List<TodoData> ret = null;
        String selection = "";
        String[] selectionArgs = new String[]{};
        
        // 「更新日」降順：0（最新）
        StringBuffer sb = new StringBuffer();
        // The order string ends with LIMIT 1; with update_date descending, that keeps only the row
        // with the greatest update_date, and rows with equal update_date have no further
        // tie-break.
        sb.append(COL_UPDATE_DATE); sb.append(" "); sb.append("desc");  sb.append(" LIMIT 1");
        String orderString = sb.toString();
        
        ret = getData(selection, selectionArgs, orderString);
        if (ret == null) {
            ret = TodoData.getInstanceList();
        }
        return ret;
    }
    
    /**
     * 更新データ取得メソッド
     * 
     * @return List<TodoData> 
     */
    public List<TodoData> getUpdateData() throws Exception {
        // Matches types 3, 4, 5 and 6 whose date is before today's start value. No ordering is
        // passed, so the rows come in whatever order SQLite returns.
        List<TodoData> ret = null;
        
        String selection = null;
        String[] selectionArgs = null;
        String order = null;
        
        List<String> keyArray   = new ArrayList<String>();
        StringBuffer sbTmp      = new StringBuffer();
        long[] nowDateTimes     = KEdit.getDefaultDateNow();
        // Only the start of today is needed; each of the four groups compares date with it.
        long todayTime          = nowDateTimes[0];
        
        sbTmp.append("( ");
        
        sbTmp.append("( ");
        sbTmp.append(COL_TYPE); sbTmp.append(" = ? "); sbTmp.append(" AND ");
        sbTmp.append(COL_DATE); sbTmp.append(" < ? "); sbTmp.append(" ) ");
        // Each type value is followed by the same todayTime, giving eight arguments in type/time
        // pairs that line up with the four ( type = ? AND date < ? ) groups.
        keyArray.add(String.valueOf(3));
        keyArray.add(String.valueOf(todayTime));
        
        sbTmp.append(" or ");
        sbTmp.append("( ");
        sbTmp.append(COL_TYPE); sbTmp.append(" = ? "); sbTmp.append(" AND ");
        sbTmp.append(COL_DATE); sbTmp.append(" < ? "); sbTmp.append(" ) ");
        keyArray.add(String.valueOf(4));
        keyArray.add(String.valueOf(todayTime));
        
        sbTmp.append(" or ");
        sbTmp.append("( ");
        sbTmp.append(COL_TYPE); sbTmp.append(" = ? "); sbTmp.append(" AND ");
        sbTmp.append(COL_DATE); sbTmp.append(" < ? "); sbTmp.append(" ) ");
        keyArray.add(String.valueOf(5));
        keyArray.add(String.valueOf(todayTime));
        
        sbTmp.append(" or ");
        sbTmp.append("( ");
        sbTmp.append(COL_TYPE); sbTmp.append(" = ? "); sbTmp.append(" AND ");
        sbTmp.append(COL_DATE); sbTmp.append(" < ? "); sbTmp.append(" ) ");
        keyArray.add(String.valueOf(6));
        keyArray.add(String.valueOf(todayTime));
        
        sbTmp.append(")");
        
        selection       = sbTmp.toString();
        selectionArgs   = keyArray.toArray(new String[0]);
        
        ret = getData(selection, selectionArgs, order);
        if (ret == null) {
            ret = TodoData.getInstanceList();
        }
        
        return ret;
    }
    
    /**
     * 削除データ取得メソッド
     * 
     * @return List<TodoData> 
     */
    public List<TodoData> getDeleteData() throws Exception {
        List<TodoData> ret = null;
        // The cutoff is 50 days before now, passed through KEdit.getDefaultDate; only element 0 is
        // bound.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.DATE, -50);
        long[] cutoffInfo = KEdit.getDefaultDate(cal.getTimeInMillis());
        
        final List<String> objArray = new ArrayList<String>();
        StringBuffer sbTmp = new StringBuffer();
        
        // ステータス
        sbTmp.append(" ( ");
        // Rows must have status 9 or 10; the AND that follows then limits them by type and age.
        sbTmp.append(COL_STATUS); sbTmp.append(" = ? ");
        sbTmp.append(" or ");
        sbTmp.append(COL_STATUS); sbTmp.append(" = ? ");
        sbTmp.append(" ) ");
        objArray.add(String.valueOf(9));
        objArray.add(String.valueOf(10));
        
        // AND
        sbTmp.append(" AND ");
        sbTmp.append(" ( ");
        
        sbTmp.append(" ( ");
        // Type 0 is aged by update_date, while types 1 and 2 are aged by period_to, all against
        // the same cutoff here.
        sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
        sbTmp.append(" AND ");
        sbTmp.append(COL_UPDATE_DATE); sbTmp.append(" < ? ");
        sbTmp.append(" ) ");
        
        sbTmp.append(" or ");
        sbTmp.append(" ( ");
        sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
        sbTmp.append(" AND ");
        sbTmp.append(COL_PERIOD_TO); sbTmp.append(" < ? ");
        sbTmp.append(" ) ");
        
        sbTmp.append(" or ");
        sbTmp.append(" ( ");
        sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
        sbTmp.append(" AND ");
        sbTmp.append(COL_PERIOD_TO); sbTmp.append(" < ? ");
        sbTmp.append(" ) ");
        
        sbTmp.append(" ) ");
        
        // The arguments for the three type groups are appended after the whole clause is built,
        // yet still in placeholder order after the two status values: 0, cutoff, 1, cutoff, 2,
        // cutoff.
        objArray.add(String.valueOf(0));
        objArray.add(String.valueOf(cutoffInfo[0]));
        objArray.add(String.valueOf(1));
        objArray.add(String.valueOf(cutoffInfo[0]));
        objArray.add(String.valueOf(2));
        objArray.add(String.valueOf(cutoffInfo[0]));
        
        // ここでselectionとselectionArgsを設定する
        String selection = sbTmp.toString();
        String[] selectionArgs = objArray.toArray(new String[0]);
        String order = null;
        
        // Same selection shape as deleteFinishData, but every group here uses the 50-day cutoff,
        // whereas deleteFinishData uses a 2-day cutoff for type 0 and may use another retention
        // for types 1 and 2.
        ret = getData(selection, selectionArgs, order);
        if (ret == null) {
            ret = TodoData.getInstanceList();
        }
        
        return ret;
    }
    
    /**
     * 完了データ削除メソッド
     * 
     * @param retentionPeriod 負の値の場合は保持日数（日数分さかのぼる）、それ以外は50日
     */
    public synchronized void deleteFinishData(int retentionPeriod) throws Exception {
        
        try {
            // Two cutoffs are computed from the current time: one for type 0 and one for types 1
            // and 2.
            Calendar cal = Calendar.getInstance();
            long[] type0CutoffInfo = null;
            long[] retentionCutoffInfo = null;
            
            cal.setTimeInMillis(System.currentTimeMillis());
            // Type-0 rows qualify once update_date is older than two days back.
            cal.add(Calendar.DATE, -2);
            type0CutoffInfo = KEdit.getDefaultDate(cal.getTimeInMillis());
            
            // The calendar is reset to now before the second offset, so that offset is not added
            // on top of the first.
            cal.setTimeInMillis(System.currentTimeMillis());
            // A negative retentionPeriod is added directly as a day offset; zero or positive falls
            // back to 50 days. Example: -30 gives a cutoff 30 days ago, while 7 still gives 50
            // days ago.
            if (retentionPeriod < 0) {
                cal.add(Calendar.DATE, retentionPeriod);
            } else {
                cal.add(Calendar.DATE, -50);
            }
            retentionCutoffInfo = KEdit.getDefaultDate(cal.getTimeInMillis());
            
            final List<String> objArray = new ArrayList<String>();
            StringBuffer sbTmp = new StringBuffer();
            
            // ステータス
            sbTmp.append(" ( ");
            sbTmp.append(COL_STATUS); sbTmp.append(" = ? ");
            sbTmp.append(" or ");
            sbTmp.append(COL_STATUS); sbTmp.append(" = ? ");
            sbTmp.append(" ) ");
            objArray.add(String.valueOf(9));
            objArray.add(String.valueOf(10));
            
            // AND
            sbTmp.append(" AND ");
            sbTmp.append(" ( ");
            
            sbTmp.append(" ( ");
            sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
            sbTmp.append(" AND ");
            sbTmp.append(COL_UPDATE_DATE); sbTmp.append(" < ? ");
            sbTmp.append(" ) ");
            
            sbTmp.append(" or ");
            sbTmp.append(" ( ");
            sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
            sbTmp.append(" AND ");
            sbTmp.append(COL_PERIOD_TO); sbTmp.append(" < ? ");
            sbTmp.append(" ) ");
            
            sbTmp.append(" or ");
            sbTmp.append(" ( ");
            sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
            sbTmp.append(" AND ");
            sbTmp.append(COL_PERIOD_TO); sbTmp.append(" < ? ");
            sbTmp.append(" ) ");
            
            sbTmp.append(" ) ");
            
            // Binding order: status 9 and status 10 first, then 0 with the type-0 cutoff, then 1
            // and 2 with the retention cutoff.
            objArray.add(String.valueOf(0));
            objArray.add(String.valueOf(type0CutoffInfo[0]));
            objArray.add(String.valueOf(1));
            objArray.add(String.valueOf(retentionCutoffInfo[0]));
            objArray.add(String.valueOf(2));
            objArray.add(String.valueOf(retentionCutoffInfo[0]));
            
            String selection = sbTmp.toString();
            String[] selectionArgs = objArray.toArray(new String[0]);
            
            // The helper runs the delete and then endTransaction; exceptions inside it are caught
            // there, so the catch below only sees failures from the date and selection setup.
            deleteData(selection, selectionArgs, true);
            
        } catch (Exception e) {
            throw e;
        }
    }
    
    /**
     * メモ帳データ取得メソッド
     * 
     * @return List<TodoData> 
     */
    public List<TodoData> getMemoData(boolean onlyNotCheckFlg) throws Exception {
        // Selection: type-0 rows that have status 0 or were updated between todayInfo[0] and
        // todayInfo[1]. With onlyNotCheckFlg the whole clause is ANDed with status = 0, which
        // keeps only the status-0 rows.
        List<TodoData> ret = null;
        
        // ここでselectionとselectionArgsを設定する
        String selection = null;
        String[] selectionArgs = null;
        String order = null;
        
        long[] todayInfo = KEdit.getDefaultDateNow();
        StringBuffer sbTmp = new StringBuffer();
        List<String> objArray = new ArrayList<String>();
        
        // The prefix is written first, so its argument is also first; the SQL text and the
        // argument list grow in the same order.
        if (onlyNotCheckFlg) {
            sbTmp.append(" ( ");
            sbTmp.append(COL_STATUS); sbTmp.append(" = ? ");
            sbTmp.append(" ) ");
            sbTmp.append(" AND ");
            objArray.add(String.valueOf(0));
        }
        
        sbTmp.append(" ( ");
        sbTmp.append(" ( ");
        sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
        sbTmp.append(" AND ");
        
        sbTmp.append(" ( ");
        sbTmp.append(COL_STATUS); sbTmp.append(" = ? ");
        sbTmp.append(" or ");
        sbTmp.append(" ( ");
        sbTmp.append(COL_UPDATE_DATE); sbTmp.append(" >= ? ");
        sbTmp.append(" AND ");
        sbTmp.append(COL_UPDATE_DATE); sbTmp.append(" <= ? ");
        sbTmp.append(" ) ");
        sbTmp.append(" ) ");
        
        sbTmp.append(" ) ");
        // Binds type 0, status 0, then today's lower and upper bounds, matching the four ? marks
        // in order.
        objArray.add(String.valueOf(0));
        objArray.add(String.valueOf(0));
        objArray.add(String.valueOf(todayInfo[0]));
        objArray.add(String.valueOf(todayInfo[1]));
        sbTmp.append(" ) ");
        
        selection = sbTmp.toString();
        selectionArgs = objArray.toArray(new String[0]);
        
        // order by
        sbTmp = new StringBuffer();
        // Ordering starts with status ascending, so status-0 rows come before the rest, then level
        // descending.
        sbTmp.append(COL_STATUS);   sbTmp.append(" ");  sbTmp.append("asc");    sbTmp.append(", ");
        sbTmp.append(COL_LEVEL);    sbTmp.append(" ");  sbTmp.append("desc");   sbTmp.append(", ");
        sbTmp.append(COL_DATE);     sbTmp.append(" ");  sbTmp.append("asc");    sbTmp.append(", ");
        sbTmp.append(COL_PERIOD_FROM); sbTmp.append(" ");  sbTmp.append("asc");    sbTmp.append(", ");
        sbTmp.append(COL_PERIOD_TO);   sbTmp.append(" ");  sbTmp.append("asc");    sbTmp.append(", ");
        sbTmp.append(COL_TITLE);    sbTmp.append(" ");  sbTmp.append("asc");    sbTmp.append(", ");
        sbTmp.append(COL_TYPE);     sbTmp.append(" ");  sbTmp.append("asc");    sbTmp.append(", ");
        sbTmp.append(COL_CREATE_DATE);  sbTmp.append(" ");  sbTmp.append("asc");    sbTmp.append(", ");
        sbTmp.append(COL_UPDATE_DATE);  sbTmp.append(" ");  sbTmp.append("desc");
        order = sbTmp.toString();
        
        ret = getData(selection, selectionArgs, order);
        if (ret == null) {
            ret = TodoData.getInstanceList();
        }
        
        return ret;
    }
    
    /**
     * 明日以降の通知を行う予定データ取得メソッド
     * 
     * @return List<TodoData> 
     */
    public List<TodoData> getAfterTomorrowData() throws Exception {
        // Collects items after today: types 1 and 6 with date from tomorrow's start, type 2
        // starting from tomorrow, type 3 whose weekday text lacks today's weekday digit, and types
        // 4 and 5 only when today is outside the month-start and month-end windows respectively.
        List<TodoData> ret = null;
        
        final List<String> objArray = new ArrayList<String>();
        StringBuffer sbTmp = new StringBuffer();
        
        long[] todayInfo = KEdit.getDefaultDateNow();
        
        // 明日の日付情報を取得
        Calendar cal = Calendar.getInstance();
        // Tomorrow is today's start value plus one calendar day, so month and year boundaries roll
        // over. Example: if todayInfo[0] is the start of 31 January, tomorrowInfo is built from 1
        // February.
        cal.setTimeInMillis(todayInfo[0]);
        cal.add(Calendar.DATE, 1);
        
        long[] tomorrowInfo = KEdit.getDefaultDate(cal.getTimeInMillis());
        cal.setTimeInMillis(todayInfo[0]);
        // The calendar is moved back to today's start, so the weekday is today's, not tomorrow's.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        String dayOfWeekString = null;
        
        // Calendar.DAY_OF_WEEK yields SUNDAY through SATURDAY (1 to 7), so each branch turns the
        // number into a one-digit string and dayOfWeekString ends up non-null.
        if (dayOfWeek == Calendar.SUNDAY) {             // 日
            dayOfWeekString = String.valueOf(Calendar.SUNDAY);
        } else if (dayOfWeek == Calendar.MONDAY) {      // 月
            dayOfWeekString = String.valueOf(Calendar.MONDAY);
        } else if (dayOfWeek == Calendar.TUESDAY) {     // 火
            dayOfWeekString = String.valueOf(Calendar.TUESDAY);
        } else if (dayOfWeek == Calendar.WEDNESDAY) {   // 水
            dayOfWeekString = String.valueOf(Calendar.WEDNESDAY);
        } else if (dayOfWeek == Calendar.THURSDAY) {    // 木
            dayOfWeekString = String.valueOf(Calendar.THURSDAY);
        } else if (dayOfWeek == Calendar.FRIDAY) {      // 金
            dayOfWeekString = String.valueOf(Calendar.FRIDAY);
        } else if (dayOfWeek == Calendar.SATURDAY) {    // 土
            dayOfWeekString = String.valueOf(Calendar.SATURDAY);
        }
        
        boolean beginMonthFlg = false;
        boolean endMonthFlg = false;
        
        // 月初、月末かを判定する
        long[] monthInfo = KEdit.getMonthInfoNow();
        // monthInfo[0]..monthInfo[1] is treated as the month-start window and
        // monthInfo[2]..monthInfo[3] as the month-end window; today's start value is tested
        // against each.
        if (monthInfo[0] <= todayInfo[0] 
                && todayInfo[0] <= monthInfo[1]) {
            beginMonthFlg = true;
        }
        if (monthInfo[2] <= todayInfo[0] 
                && todayInfo[0] <= monthInfo[3]) {
            endMonthFlg = true;
        }
        
        // 単日（明日以降終了の予定をリマインド）
        sbTmp.append("( ");
        sbTmp.append(COL_TYPE);
        sbTmp.append(" = ? ");
        sbTmp.append("AND ");
        sbTmp.append("( ");
        sbTmp.append(COL_DATE);
        sbTmp.append(" >= ? ");
        sbTmp.append(") ");
        sbTmp.append(") ");
        // Arguments follow the placeholders in pairs: (1, tomorrow), (2, tomorrow), (6, tomorrow).
        objArray.add(String.valueOf(1));
        objArray.add(String.valueOf(tomorrowInfo[0]));
        
        // 期間（明日以降終了の予定をリマインド）
        sbTmp.append(" or ");
        sbTmp.append("( ");
        sbTmp.append(COL_TYPE);
        sbTmp.append(" = ? ");
        sbTmp.append("AND ");
        sbTmp.append("( ");
        sbTmp.append(COL_PERIOD_FROM);
        sbTmp.append(" >= ? ");
        sbTmp.append(") ");
        sbTmp.append(") ");
        objArray.add(String.valueOf(2));
        objArray.add(String.valueOf(tomorrowInfo[0]));
        
        sbTmp.append(" or ");
        sbTmp.append(" ( ");
        sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
        sbTmp.append(" AND ");
        sbTmp.append(COL_DATE); sbTmp.append(" >= ? ");
        sbTmp.append(" ) ");
        objArray.add(String.valueOf(6));
        objArray.add(String.valueOf(tomorrowInfo[0]));
        
        // 曜日毎の繰り返し
        if (dayOfWeekString != null) {
            sbTmp.append(" or ");
            sbTmp.append(" ( ");
            sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
            sbTmp.append(" AND ");
            // NOT LIKE with %d%, where d is 1 to 7, matches a type-3 row whose day_of_week text
            // does not contain that digit anywhere. Example: on a Wednesday the pattern is %4%, so
            // a row with no 4 in its text is included.
            sbTmp.append(COL_DAY_OF_WEEK); sbTmp.append(" NOT LIKE ? ");
            sbTmp.append(" ) ");
            objArray.add(String.valueOf(3));
            objArray.add("%"+dayOfWeekString+"%");
        }
        
        // 月初
        if (!beginMonthFlg) {
            // Types 4 and 5 carry no date condition; the flags include or leave out each type as a
            // whole.
            sbTmp.append(" or ");
            sbTmp.append(" ( ");
            sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
            sbTmp.append(" ) ");
            objArray.add(String.valueOf(4));
        }
        
        // 月末
        if (!endMonthFlg) {
            sbTmp.append(" or ");
            sbTmp.append(" ( ");
            sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
            sbTmp.append(" ) ");
            objArray.add(String.valueOf(5));
        }
        
        // 「日付」昇順
        // 「期間From」昇順
        // 「期間To」昇順
        // 「完了」昇順
        // 「重要度」降順
        // 「内容」昇順
        // 「作成日」昇順
        // 「更新日」降順
        StringBuffer sb = new StringBuffer();
        sb.append(COL_DATE);        sb.append(" "); sb.append("asc");   sb.append(", ");
        sb.append(COL_PERIOD_FROM); sb.append(" "); sb.append("asc");   sb.append(", ");
        sb.append(COL_PERIOD_TO);   sb.append(" "); sb.append("asc");   sb.append(", ");
        sb.append(COL_STATUS);      sb.append(" "); sb.append("asc");   sb.append(", ");
        sb.append(COL_LEVEL);       sb.append(" "); sb.append("desc");  sb.append(", ");
        sb.append(COL_TITLE);       sb.append(" "); sb.append("asc");   sb.append(", ");
        sb.append(COL_CREATE_DATE); sb.append(" "); sb.append("asc");   sb.append(", ");
        sb.append(COL_UPDATE_DATE); sb.append(" "); sb.append("desc");
        String order = sb.toString();

        // ここでselectionとselectionArgsを設定する
        String selection = sbTmp.toString();
        String[] selectionArgs = objArray.toArray(new String[0]);
        
        // The selection has no outer parentheses; it is a single chain of OR groups with nothing
        // ANDed around it.
        ret = getData(selection, selectionArgs, order);
        if (ret == null) {
            ret = TodoData.getInstanceList();
        }
        
        return ret;
    }
    
    /**
     * 本日の通知を行う予定データ取得メソッド
     * 
     * @return List<TodoData> 
     */
    public List<TodoData> getTodayData(boolean onlyNotCheckFlg) throws Exception {
        // Collects items for today: types 1 and 6 dated within today, overdue type 1 with status
        // 0, type 2 covering today, ended type 2 with status 0, type 3 containing today's weekday
        // digit, and types 4 and 5 on month-start and month-end days.
        List<TodoData> ret = null;
        
        // 本日の曜日を取得
        long systemTime = System.currentTimeMillis();
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTimeInMillis(systemTime);
        // The weekday comes from the current time directly, while the date bounds come from
        // KEdit.getDefaultDateNow; both refer to the moment of the call.
        int dayOfWeek = todayCal.get(Calendar.DAY_OF_WEEK);
        
        String dayOfWeekString = null;
        if (dayOfWeek == Calendar.SUNDAY) {             // 日
            dayOfWeekString = String.valueOf(Calendar.SUNDAY);
        } else if (dayOfWeek == Calendar.MONDAY) {      // 月
            dayOfWeekString = String.valueOf(Calendar.MONDAY);
        } else if (dayOfWeek == Calendar.TUESDAY) {     // 火
            dayOfWeekString = String.valueOf(Calendar.TUESDAY);
        } else if (dayOfWeek == Calendar.WEDNESDAY) {   // 水
            dayOfWeekString = String.valueOf(Calendar.WEDNESDAY);
        } else if (dayOfWeek == Calendar.THURSDAY) {    // 木
            dayOfWeekString = String.valueOf(Calendar.THURSDAY);
        } else if (dayOfWeek == Calendar.FRIDAY) {      // 金
            dayOfWeekString = String.valueOf(Calendar.FRIDAY);
        } else if (dayOfWeek == Calendar.SATURDAY) {    // 土
            dayOfWeekString = String.valueOf(Calendar.SATURDAY);
        }
        long[] todayInfo = KEdit.getDefaultDateNow();
            
        // 月初、月末かを判定する
        long[] monthInfo = KEdit.getMonthInfoNow();
        boolean beginMonthFlg = false;
        boolean endMonthFlg = false;
        if (monthInfo[0] <= todayInfo[0] 
                && todayInfo[0] <= monthInfo[1]) {
            beginMonthFlg = true;
        }
        if (monthInfo[2] <= todayInfo[0] 
                && todayInfo[0] <= monthInfo[3]) {
            endMonthFlg = true;
        }
        
        StringBuffer sbTmp  = new StringBuffer();
        List<String> objArray = new ArrayList<String>();
        
        // With onlyNotCheckFlg, status = 0 is ANDed in front of the parenthesised OR group opened
        // next, so every alternative also needs status 0.
        if (onlyNotCheckFlg) {
            sbTmp.append(" ( ");
            sbTmp.append(COL_STATUS); sbTmp.append(" = ? ");
            sbTmp.append(" ) ");
            sbTmp.append(" AND ");
            objArray.add(String.valueOf(0));
        }
        
        // This parenthesis pairs with the one appended just before the selection string is taken;
        // without it the status prefix would bind only to the first OR alternative.
        sbTmp.append(" ( ");
        
        // 単日
        sbTmp.append("( ");
        sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
        sbTmp.append(" AND ");
        sbTmp.append(COL_DATE); sbTmp.append(" >= ? ");
        sbTmp.append(" AND ");
        sbTmp.append(COL_DATE); sbTmp.append(" <= ? ");
        sbTmp.append(" ) ");
        
        sbTmp.append(" or ");
        sbTmp.append("( ");
        sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
        sbTmp.append(" AND ");
        // Overdue type-1 items: date before today's start but status still 0, so unfinished items
        // carry forward into today.
        sbTmp.append(COL_DATE); sbTmp.append(" < ? ");
        sbTmp.append(" AND ");
        sbTmp.append(COL_STATUS); sbTmp.append(" = ? ");
        sbTmp.append(" ) ");
        
        // Six arguments for the two type-1 groups, in placeholder order: 1, start, end, then 1,
        // start, 0.
        objArray.add(String.valueOf(1));
        objArray.add(String.valueOf(todayInfo[0]));
        objArray.add(String.valueOf(todayInfo[1]));
        objArray.add(String.valueOf(1));
        objArray.add(String.valueOf(todayInfo[0]));
        objArray.add(String.valueOf(0));
        
        sbTmp.append(" or ");
        sbTmp.append("( ");
        sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
        sbTmp.append(" AND ");
        sbTmp.append(COL_DATE); sbTmp.append(" >= ? ");
        sbTmp.append(" AND ");
        sbTmp.append(COL_DATE); sbTmp.append(" <= ? ");
        sbTmp.append(" ) ");
        objArray.add(String.valueOf(6));
        objArray.add(String.valueOf(todayInfo[0]));
        objArray.add(String.valueOf(todayInfo[1]));
        
        // 期間
        sbTmp.append(" or ");
        sbTmp.append("( ");
        sbTmp.append(COL_TYPE);         sbTmp.append(" = ? ");      sbTmp.append(" AND ");
        // Overlap test: a period matches when it starts by today's end and ends at or after
        // today's start. Example: a period from the 10th to the 20th matches on the 10th, the 15th
        // and the 20th. That is why the arguments are todayInfo[1] then todayInfo[0].
        sbTmp.append(COL_PERIOD_FROM);  sbTmp.append(" <= ? ");     sbTmp.append(" AND ");
        sbTmp.append(COL_PERIOD_TO);    sbTmp.append(" >= ? ");
        sbTmp.append(" ) ");
        sbTmp.append(" or ");
        sbTmp.append("( ");
        sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
        sbTmp.append(" AND ");
        sbTmp.append(COL_PERIOD_TO); sbTmp.append(" < ? ");
        sbTmp.append(" AND ");
        sbTmp.append(COL_STATUS); sbTmp.append(" = ? ");
        sbTmp.append(" ) ");
        objArray.add(String.valueOf(2));
        objArray.add(String.valueOf(todayInfo[1]));
        objArray.add(String.valueOf(todayInfo[0]));
        objArray.add(String.valueOf(2));
        objArray.add(String.valueOf(todayInfo[0]));
        objArray.add(String.valueOf(0));
        
        // 曜日毎の繰り返し
        if (dayOfWeekString != null) {
            sbTmp.append(" or ");
            sbTmp.append("( ");
            sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
            sbTmp.append(" AND ");
            sbTmp.append(COL_DAY_OF_WEEK); sbTmp.append(" LIKE ? ");
            sbTmp.append(" ) ");
            objArray.add(String.valueOf(3));
            objArray.add("%"+dayOfWeekString+"%");
        }
        
        // 月初
        if (beginMonthFlg) {
            sbTmp.append(" or ");
            sbTmp.append("( ");
            sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
            sbTmp.append(" ) ");
            objArray.add(String.valueOf(4));
        }
        
        // 月末
        if (endMonthFlg) {
            sbTmp.append(" or ");
            sbTmp.append("( ");
            sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
            sbTmp.append(" ) ");
            objArray.add(String.valueOf(5));
        }
        
        // Closes the group opened before the type-1 clause.
        sbTmp.append(" ) ");
        
        // ここでselectionとselectionArgsを設定する
        String selection = sbTmp.toString();
        String[] selectionArgs = objArray.toArray(new String[0]);
        
        // order by
        sbTmp = new StringBuffer();
        // Ordering here begins with status, then level, unlike getAllData, which begins with date.
        sbTmp.append(COL_STATUS);       sbTmp.append(" ");  sbTmp.append("asc");    sbTmp.append(", ");
        sbTmp.append(COL_LEVEL);        sbTmp.append(" ");  sbTmp.append("desc");   sbTmp.append(", ");
        sbTmp.append(COL_DATE);         sbTmp.append(" ");  sbTmp.append("asc");    sbTmp.append(", ");
        sbTmp.append(COL_PERIOD_FROM);  sbTmp.append(" ");  sbTmp.append("asc");    sbTmp.append(", ");
        sbTmp.append(COL_PERIOD_TO);    sbTmp.append(" ");  sbTmp.append("asc");    sbTmp.append(", ");
        sbTmp.append(COL_TITLE);        sbTmp.append(" ");  sbTmp.append("asc");    sbTmp.append(", ");
        sbTmp.append(COL_TYPE);         sbTmp.append(" ");  sbTmp.append("asc");    sbTmp.append(", ");
        sbTmp.append(COL_CREATE_DATE);  sbTmp.append(" ");  sbTmp.append("asc");    sbTmp.append(", ");
        sbTmp.append(COL_UPDATE_DATE);  sbTmp.append(" ");  sbTmp.append("desc");
        String order = sbTmp.toString();
        
        ret = getData(selection, selectionArgs, order);
        if (ret == null) {
            ret = TodoData.getInstanceList();
        }
        
        return ret;
    }
    
    /**
     * 毎月データ取得メソッド
     * 
     * @param date
     * @return List<TodoData>
     */
    public List<TodoData> getEveryMonthData(long date) throws Exception {
        // Returns type-6 rows whose day of month, taken from date_info, equals that of date; -1
        // yields null rather than an empty list.
        List<TodoData> ret = null;
        Calendar cal = null;
        
        // -1L is treated as no date and yields null; getOneDayData never passes -1 here, because
        // it returns early for that value.
        if (date == -1L) {
            ret = null;
        } else {
            try {
                // 指定日の0時0分0秒のmsecを取得
                long[] targetInfo = KEdit.getDefaultDate(date);
                
                // ここでselectionとselectionArgsを設定する
                String selection = null;
                String[] selectionArgs = null;
                StringBuffer sbTmp = new StringBuffer();
                List<String> objArray = new ArrayList<String>();
                cal = Calendar.getInstance();
                
                cal.setTimeInMillis(date);
                // targetDate is the day of month of the requested date, 1 to 31; dateCount is
                // compared as the number of the month's last day.
                int targetDate = cal.get(Calendar.DATE);
                int dateCount = KEdit.getDayOfMonthCount(date);
                
                sbTmp.append(" ( ");
                sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
                sbTmp.append(" AND ");
                // Only type-6 rows created on or before the start of the target day are fetched;
                // the day-of-month comparison is done in Java below.
                sbTmp.append(COL_CREATE_DATE); sbTmp.append(" <= ? ");
                sbTmp.append(" ) ");
                objArray.add(String.valueOf(6));
                objArray.add(String.valueOf(targetInfo[0]));
                
                selection = sbTmp.toString();
                selectionArgs = objArray.toArray(new String[0]);
                
                List<TodoData> tmpData = getData(selection, selectionArgs, null);
                
                // 指定日に含まれるものだけ取得する
                ret = TodoData.getInstanceList();
                
                if (tmpData != null && tmpData.size() > 0) {
                    TodoData data = null;
                    for (int i = 0; i < tmpData.size(); i++) {
                        data = tmpData.get(i);
                        if (data != null) {
                            // The same calendar is reused for each row, overwriting the target's
                            // time; targetDate was read earlier, so it is not affected.
                            cal.setTimeInMillis(data.getDateInfo());
                            int dataDate = cal.get(Calendar.DATE);
                            // An exact day match comes first. Otherwise an item set for a day
                            // beyond the month's length shows on the month's last day. Example: in
                            // a 28-day February, an item on day 31 has dataDate 31 > 28 and
                            // targetDate 28 == dateCount, so it appears on the 28th; on the 27th
                            // neither test passes.
                            if (targetDate == dataDate) {
                                ret.add(data);
                            } else if (dataDate > dateCount 
                                    && dateCount == targetDate) {
                                // 31日設定で例えば今が2月の場合「28日or29日」に出せるようにする
                                ret.add(data);
                            }
                        }
                    }
                }
                
                if (tmpData != null) {
                    tmpData.clear();
                }
            } catch (Exception e) {
                throw e;
            }
        }
        
        return ret;
    }
    
    /**
     * 指定日データ取得メソッド
     * 
     * @param date
     * @return List<TodoData>
     */
    public List<TodoData> getOneDayData(long date) throws Exception {
        // Builds one day's list: type 1 dated that day, plus unfinished older type 1 when the day
        // is today, type 2 covering the day, type 3 matching the weekday, and types 4 or 5 on
        // month-start or month-end days. Types 3, 4 and 5 also require create_date no later than
        // the day's start.
        List<TodoData> ret = null;
        
        if (date == -1L) {
            ret = null;
        } else {
            Calendar targetCal = Calendar.getInstance();
            targetCal.setTimeInMillis(date);
            
            long[] todayInfo = KEdit.getDefaultDateNow();
            long[] targetInfo = KEdit.getDefaultDate(date);
            
            // 曜日チェック
            int dayOfWeek = targetCal.get(Calendar.DAY_OF_WEEK);
            String dayOfWeekString = null;
            if (dayOfWeek == Calendar.SUNDAY) {             // 日
                dayOfWeekString = String.valueOf(Calendar.SUNDAY);
            } else if (dayOfWeek == Calendar.MONDAY) {      // 月
                dayOfWeekString = String.valueOf(Calendar.MONDAY);
            } else if (dayOfWeek == Calendar.TUESDAY) {     // 火
                dayOfWeekString = String.valueOf(Calendar.TUESDAY);
            } else if (dayOfWeek == Calendar.WEDNESDAY) {   // 水
                dayOfWeekString = String.valueOf(Calendar.WEDNESDAY);
            } else if (dayOfWeek == Calendar.THURSDAY) {    // 木
                dayOfWeekString = String.valueOf(Calendar.THURSDAY);
            } else if (dayOfWeek == Calendar.FRIDAY) {      // 金
                dayOfWeekString = String.valueOf(Calendar.FRIDAY);
            } else if (dayOfWeek == Calendar.SATURDAY) {    // 土
                dayOfWeekString = String.valueOf(Calendar.SATURDAY);
            }
            
            // 選択日が月初か月末の日か取得
            long[] monthInfo = KEdit.getMonthInfo(targetCal.getTimeInMillis());
            boolean beginMonthFlg = false;
            boolean endMonthFlg   = false;
            // This is an else-if, so a day inside the month-start window is never also tested
            // against the month-end window, and at most one flag becomes true.
            if (monthInfo[0] <= targetInfo[0] 
                    && targetInfo[0] <= monthInfo[1]) {
                beginMonthFlg = true;
            } else if (monthInfo[2] <= targetInfo[0] 
                    && targetInfo[0] <= monthInfo[3]) {
                endMonthFlg = true;
            }
            
            StringBuffer sbTmp = new StringBuffer();
            List<String> objArray = new ArrayList<String>();
            
            // 単日
            sbTmp.append(" ( ");
            
            sbTmp.append(" ( ");
            sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
            sbTmp.append(" AND ");
            
            sbTmp.append(" ( ");
            sbTmp.append(" ( ");
            sbTmp.append(COL_DATE); sbTmp.append(" >= ? ");
            sbTmp.append(" AND ");
            sbTmp.append(COL_DATE); sbTmp.append(" <= ? ");
            sbTmp.append(" ) ");
            
            // 余ったものはすべて本日の中に入れる
            if (todayInfo[0] == targetInfo[0]) {
                sbTmp.append(" or ");
                sbTmp.append(" ( ");
                sbTmp.append(COL_DATE); sbTmp.append(" < ? ");
                sbTmp.append(" AND ");
                sbTmp.append(COL_STATUS); sbTmp.append(" = ? ");
                sbTmp.append(" ) ");
            }
            
            sbTmp.append(" ) "); // 単日: 日付条件 closed
            
            sbTmp.append(" ) "); // 単日: type条件 closed
            
            // Three arguments always, and two more when the target is today; they come before the
            // type-2 arguments because the type-1 clause is written first.
            objArray.add(String.valueOf(1));
            objArray.add(String.valueOf(targetInfo[0]));
            objArray.add(String.valueOf(targetInfo[1]));
            
            // 余ったものはすべて本日の中に入れる
            if (todayInfo[0] == targetInfo[0]) {
                objArray.add(String.valueOf(targetInfo[0]));
                objArray.add(String.valueOf(0));
            }
            
            // 期間
            sbTmp.append(" or ");
            sbTmp.append("( ");
            sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
            sbTmp.append(" AND ");
            sbTmp.append(COL_PERIOD_FROM); sbTmp.append(" <= ? ");
            sbTmp.append(" AND ");
            sbTmp.append(COL_PERIOD_TO); sbTmp.append(" >= ? ");
            sbTmp.append(" ) ");
            objArray.add(String.valueOf(2));
            objArray.add(String.valueOf(targetInfo[1]));
            objArray.add(String.valueOf(targetInfo[0]));
            
            // 曜日毎の繰り返し
            if (dayOfWeekString != null) {
                sbTmp.append(" or ");
                sbTmp.append(" ( ");
                sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
                sbTmp.append(" AND ");
                sbTmp.append(COL_DAY_OF_WEEK); sbTmp.append(" LIKE ? ");
                sbTmp.append(" AND ");
                // create_date <= day start keeps a repeating item off days before it was created.
                sbTmp.append(COL_CREATE_DATE); sbTmp.append(" <= ? ");
                sbTmp.append(" ) ");
                objArray.add(String.valueOf(3));
                objArray.add("%"+dayOfWeekString+"%");
                objArray.add(String.valueOf(targetInfo[0]));
            }
            
            // 月初
            if (beginMonthFlg) {
                sbTmp.append(" or ");
                sbTmp.append(" ( ");
                sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
                sbTmp.append(" AND ");
                sbTmp.append(COL_CREATE_DATE); sbTmp.append(" <= ? ");
                sbTmp.append(" ) ");
                objArray.add(String.valueOf(4));
                objArray.add(String.valueOf(targetInfo[0]));
            }
            
            // 月末
            if (endMonthFlg) {
                sbTmp.append(" or ");
                sbTmp.append(" ( ");
                sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
                sbTmp.append(" AND ");
                sbTmp.append(COL_CREATE_DATE); sbTmp.append(" <= ? ");
                sbTmp.append(" ) ");
                objArray.add(String.valueOf(5));
                objArray.add(String.valueOf(targetInfo[0]));
            }
            
            sbTmp.append(" ) ");
            
            // ここでselectionとselectionArgsを設定する
            String selection = sbTmp.toString();
            String[] selectionArgs = objArray.toArray(new String[0]);
            String order = null;
            
            // 「完了」昇順
            // 「重要度」降順
            // 「日付」昇順
            // 「期間From」昇順
            // 「期間To」昇順
            // 「内容」昇順
            // 「タイプ」昇順
            // 「作成日」昇順
            // 「更新日」降順
            StringBuffer sb = new StringBuffer();
            sb.append(COL_STATUS);      sb.append(" "); sb.append("asc");   sb.append(", ");
            sb.append(COL_LEVEL);       sb.append(" "); sb.append("desc");  sb.append(", ");
            sb.append(COL_DATE);        sb.append(" "); sb.append("asc");   sb.append(", ");
            sb.append(COL_PERIOD_FROM); sb.append(" "); sb.append("asc");   sb.append(", ");
            sb.append(COL_PERIOD_TO);   sb.append(" "); sb.append("asc");   sb.append(", ");
            sb.append(COL_TITLE);       sb.append(" "); sb.append("asc");   sb.append(", ");
            sb.append(COL_TYPE);        sb.append(" "); sb.append("asc");   sb.append(", ");
            sb.append(COL_CREATE_DATE); sb.append(" "); sb.append("asc");   sb.append(", ");
            sb.append(COL_UPDATE_DATE); sb.append(" "); sb.append("desc");
            order = sb.toString();
            
            // 毎月データを取得する
            List<TodoData> everyMonthArray = getEveryMonthData(date);
            
            // The type-6 list was fetched just above; on this path date is not -1, so it is a
            // list, possibly empty.
            ret = getData(selection, selectionArgs, order);
            if (ret == null) {
                ret = TodoData.getInstanceList();
            }
            
            // Type-6 rows are appended after the sorted rows and are not re-sorted with them.
            if (everyMonthArray != null && everyMonthArray.size() > 0) {
                // 同時に取得する
                ret.addAll(everyMonthArray);
            }
        }
        return ret;
    }
    
    /**
     * 月毎のデータを取得するメソッド
     * 
     * @param date Java time msec
     * @return List<TodoData>
     */
    public List<TodoData> getOneMonthData(long date) throws Exception {
        // Selection for a month: type 1 dated between dateMonthInfo[0] and dateMonthInfo[3], type
        // 2 overlapping that range, and types 3, 4, 5 and 6 created by the range's end. Each
        // matching row appears once, without being expanded into days.
        List<TodoData> ret = null;
        
        if (date == -1L) {
            ret = null;
        } else {
            // Elements 0 and 3 bound the month here; elements 1 and 2 are not used by this method.
            long[] dateMonthInfo = KEdit.getMonthInfo(date);
            
            StringBuffer sbTmp = new StringBuffer();
            List<String> objArray = new ArrayList<String>();
            
            sbTmp.append(" ( ");
            
            // 単日
            sbTmp.append("( ");
            sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
            sbTmp.append(" AND ");
            sbTmp.append(COL_DATE); sbTmp.append(" >= ? ");
            sbTmp.append(" AND ");
            sbTmp.append(COL_DATE); sbTmp.append(" <= ? ");
            sbTmp.append(" ) ");
            objArray.add(String.valueOf(1));
            objArray.add(String.valueOf(dateMonthInfo[0]));
            objArray.add(String.valueOf(dateMonthInfo[3]));
            
            // 期間
            sbTmp.append(" or ");
            sbTmp.append("( ");
            sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
            sbTmp.append(" AND ");
            
            sbTmp.append(" ( ");
            sbTmp.append(" ( ");
            // A type-2 period matches if its start or its end falls within the month, or if it
            // starts before the month and ends after it.
            sbTmp.append(COL_PERIOD_FROM); sbTmp.append(" >= ? ");
            sbTmp.append(" AND ");
            sbTmp.append(COL_PERIOD_FROM); sbTmp.append(" <= ? ");
            sbTmp.append(" ) ");
            
            sbTmp.append(" or ");
            sbTmp.append(" ( ");
            sbTmp.append(COL_PERIOD_TO); sbTmp.append(" >= ? ");
            sbTmp.append(" AND ");
            sbTmp.append(COL_PERIOD_TO); sbTmp.append(" <= ? ");
            sbTmp.append(" ) ");
            
            sbTmp.append(" or ");
            sbTmp.append(" ( ");
            // The third case catches periods that span the whole month, which neither endpoint
            // test catches. Example: a period from the previous month to the next month has both
            // ends outside the range yet matches here.
            sbTmp.append(COL_PERIOD_FROM); sbTmp.append(" < ? ");
            sbTmp.append(" AND ");
            sbTmp.append(COL_PERIOD_TO); sbTmp.append(" > ? ");
            sbTmp.append(" ) ");
            
            sbTmp.append(" ) ");
            
            sbTmp.append(" ) ");
            // Seven arguments: type 2, then three (start, end) pairs in the order the three
            // subgroups appear.
            objArray.add(String.valueOf(2));
            objArray.add(String.valueOf(dateMonthInfo[0]));
            objArray.add(String.valueOf(dateMonthInfo[3]));
            objArray.add(String.valueOf(dateMonthInfo[0]));
            objArray.add(String.valueOf(dateMonthInfo[3]));
            objArray.add(String.valueOf(dateMonthInfo[0]));
            objArray.add(String.valueOf(dateMonthInfo[3]));
            
            // 繰り返し
            sbTmp.append(" or ( ");
            sbTmp.append("( ");
            sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");     sbTmp.append(" or  ");
            sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");     sbTmp.append(" or  ");
            sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");     sbTmp.append(" or  ");
            sbTmp.append(COL_TYPE); sbTmp.append(" = ? ");
            sbTmp.append(" ) ");
            sbTmp.append(" AND ");
            sbTmp.append(COL_CREATE_DATE); sbTmp.append(" <= ? ");
            sbTmp.append(" ) ");
            // Types are bound as 3, 6, 4, 5; any order of these four matches the same rows, but
            // all four must come before the create_date bound.
            objArray.add(String.valueOf(3));
            objArray.add(String.valueOf(6));
            objArray.add(String.valueOf(4));
            objArray.add(String.valueOf(5));
            objArray.add(String.valueOf(dateMonthInfo[3]));
            
            sbTmp.append(" ) ");
            
            // ここでselectionとselectionArgsを設定する
            String selection = sbTmp.toString();
            String[] selectionArgs = objArray.toArray(new String[0]);
            String order = null;
            
            // 「日付」昇順
            // 「期間From」昇順
            // 「期間To」昇順
            // 「重要度」降順
            // 「内容」昇順
            // 「タイプ」昇順
            // 「作成日」昇順
            // 「更新日」降順
            StringBuffer sb = new StringBuffer();
            // This ordering has no status key, unlike the today and one-day lists.
            sb.append(COL_DATE);        sb.append(" "); sb.append("asc");   sb.append(", ");
            sb.append(COL_PERIOD_FROM); sb.append(" "); sb.append("asc");   sb.append(", ");
            sb.append(COL_PERIOD_TO);   sb.append(" "); sb.append("asc");   sb.append(", ");
            sb.append(COL_LEVEL);       sb.append(" "); sb.append("desc");  sb.append(", ");
            sb.append(COL_TITLE);       sb.append(" "); sb.append("asc");   sb.append(", ");
            sb.append(COL_TYPE);        sb.append(" "); sb.append("asc");   sb.append(", ");
            sb.append(COL_CREATE_DATE); sb.append(" "); sb.append("asc");   sb.append(", ");
            sb.append(COL_UPDATE_DATE); sb.append(" "); sb.append("desc");
            order = sb.toString();
            
            ret = getData(selection, selectionArgs, order);
            if (ret == null) {
                ret = TodoData.getInstanceList();
            }
        }
        return ret;
    }
    
}
