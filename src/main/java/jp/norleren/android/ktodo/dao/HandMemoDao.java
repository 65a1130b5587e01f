package jp.norleren.android.ktodo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.norleren.android.common.dao.db.BaseDBDao;
import jp.norleren.android.ktodo.entity.db.HandMemoData;

public class HandMemoDao extends BaseDBDao {
	
	
	/**
	 * Passed as the version by getInstance; onUpgrade drops and rebuilds the table, so stored
	 * memos are lost on a change.
	 */
	public static final int DBVERSION = 1;
	public static final String TABLE_NAME = "K_TODO_HAND_MEMO_TABLE";
	public static final String COL_ID = "id";
	public static final String COL_TODO_ID = "todo_id";
	public static final String COL_PAGE_INDEX = "page_index";
	public static final String COL_HANDWRITING_MEMO = "handwriting_memo";
	public static final String COL_IMAGE_MEMO = "image_memo";
	public static final String COL_CREATE_DATE = "create_date";
	public static final String COL_UPDATE_DATE = "update_date";
	
	/**
	 * The order here must match the column indexes 0 to 6 read by setData.
	 */
	public static final String[] COLS =
		new String[]{
		COL_ID,
		COL_TODO_ID,
		COL_PAGE_INDEX,
		COL_HANDWRITING_MEMO,
		COL_IMAGE_MEMO,
		COL_CREATE_DATE,
		COL_UPDATE_DATE,
		};
	
	
    /**
     * Created on the first getInstance call with that call's context and reused afterwards.
     */
    public static HandMemoDao daoHelper;
    
    public HandMemoDao(Context context, SQLiteDatabase.CursorFactory factory, int version) {
    	super(context, TABLE_NAME, factory, version);
    }
 
    /**
     * LONGTEXT and LONGBLOB get TEXT and BLOB affinity under SQLite's type-name rules. The dates
     * are stored as NUMERIC, and the id is assigned by autoincrement.
     */
    public void onCreate(SQLiteDatabase db) {
    	StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE");
		sb.append(" ");
		sb.append(TABLE_NAME);
		sb.append(" ");
		sb.append("(");
		sb.append(COL_ID);
		sb.append(" ");
		sb.append("integer primary key autoincrement ");
		sb.append(", ");
		sb.append(" ");
		sb.append(COL_TODO_ID);
		sb.append(" ");
		sb.append("INTEGER");
		sb.append(", ");
		sb.append(" ");
		sb.append(COL_PAGE_INDEX);
		sb.append(" ");
		sb.append("INTEGER");
		sb.append(", ");
		sb.append(" ");
		sb.append(COL_HANDWRITING_MEMO);
		sb.append(" ");
		sb.append("LONGTEXT");
		sb.append(", ");
		sb.append(" ");
		sb.append(COL_IMAGE_MEMO);
		sb.append(" ");
		sb.append("LONGBLOB");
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
		sb.append(" ");
		sb.append(")");
		
        db.execSQL(sb.toString());
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // テーブル再作成
        onCreate(db);
    }
    
    /**
     * Lazily creates the shared instance; later contexts are ignored.
     */
    public static HandMemoDao getInstance(Context context) {
    	if(daoHelper == null) {
    		daoHelper = new HandMemoDao(context, null, DBVERSION);
    	}
		return daoHelper;
    }
	
	/**
	 * Reads by position, so the cursor must come from a query on COLS.
	 */
	public synchronized void setData(Cursor c, HandMemoData data) throws Exception {
		if(c != null && data != null) {
			int i = 0;
			data.setId(c.getInt(i++));
			data.setTodoId(c.getInt(i++));
			data.setPageIndex(c.getInt(i++));
			data.setHandMemo(c.getString(i++));
			data.setImageMemo(c.getBlob(i++));
			data.setCreateDate(c.getLong(i++));
			data.setUpdateDate(c.getLong(i++));
		}
	}

	public List<HandMemoData> getAllData() throws Exception {
		
		String select = null;
		List<String> argsList = new ArrayList<String>();
		String order = null;
		StringBuffer selectionSb = new StringBuffer();
		StringBuffer sb;
		
		sb = new StringBuffer();
		sb.append(COL_TODO_ID);
		sb.append(" ");
		sb.append("asc");
		sb.append(", ");
		sb.append(COL_PAGE_INDEX);
		sb.append(" ");
		sb.append("asc");
		sb.append(", ");
		sb.append(COL_CREATE_DATE);
		sb.append(" ");
		sb.append("asc");
		sb.append(", ");
		sb.append(COL_UPDATE_DATE);
		sb.append(" ");
		sb.append("asc");
		order = sb.toString();
		
		// selectionSb is never appended to, so the selection is an empty string and the argument
		// array is empty.
		select = selectionSb.toString();
		
		// The private getData returns a list or throws; the null check is a further fallback to an
		// empty list.
		List<HandMemoData> ret = this.getData(select, argsList.toArray(new String[]{}), order);
		if(ret == null) {
			ret = HandMemoData.getInstanceList();
		}
		return ret;
	}
	
	/**
	 * id is the primary key, so the list holds at most one memo.
	 */
	public List<HandMemoData> getData(int id) throws Exception {
		
		StringBuffer sb = new StringBuffer();
		
		String select = null;
		String[] args = null;
		String order = null;
		
		sb.append(COL_ID);
		sb.append(" ");
		sb.append("=");
		sb.append(" ");
		sb.append("?");
		sb.append(" ");
		select = sb.toString();
		
		args = new String[]{
			String.valueOf(id),
			};
		
		sb = new StringBuffer();
		sb.append(COL_TODO_ID);
		sb.append(" ");
		sb.append("asc");
		sb.append(", ");
		sb.append(COL_PAGE_INDEX);
		sb.append(" ");
		sb.append("asc");
		sb.append(", ");
		sb.append(COL_CREATE_DATE);
		sb.append(" ");
		sb.append("asc");
		sb.append(", ");
		sb.append(COL_UPDATE_DATE);
		sb.append(" ");
		sb.append("asc");
		order = sb.toString();
		
		List<HandMemoData> ret = this.getData(select, args, order);
		if(ret == null) {
			ret = HandMemoData.getInstanceList();
		}
		return ret;
	}
	
	public List<HandMemoData> getTodoData(int todoId) throws Exception {
		
		StringBuffer sb = new StringBuffer();
		
		String select = null;
		String[] args = null;
		String order = null;
		
		sb.append(COL_TODO_ID);
		sb.append(" ");
		sb.append("=");
		sb.append(" ");
		sb.append("?");
		sb.append(" ");
		select = sb.toString();
		
		args = new String[]{
			String.valueOf(todoId),
			};
		
		sb = new StringBuffer();
		sb.append(COL_TODO_ID);
		sb.append(" ");
		sb.append("asc");
		sb.append(", ");
		sb.append(COL_PAGE_INDEX);
		sb.append(" ");
		sb.append("asc");
		sb.append(", ");
		sb.append(COL_CREATE_DATE);
		sb.append(" ");
		sb.append("asc");
		sb.append(", ");
		sb.append(COL_UPDATE_DATE);
		sb.append(" ");
		sb.append("asc");
		order = sb.toString();
		
		List<HandMemoData> ret = this.getData(select, args, order);
		if(ret == null) {
			ret = HandMemoData.getInstanceList();
		}
		return ret;
	}
	
	public synchronized void deleteTodoData(int todoId) {
		StringBuffer sb;
		String select;
		String[] args;
			
		sb = new StringBuffer();
		sb.append(COL_TODO_ID);
		sb.append(" ");
		sb.append("=");
		sb.append(" ");
		sb.append("?");
		sb.append(" ");
		select = sb.toString();
		
		args = new String[]{
				String.valueOf(todoId),
				};
		
		deleteData(select, args, true);
	}
	
	/**
	 * A null selection with no arguments targets every row; any failure is ignored.
	 */
	public synchronized void deleteAllData() {
			
		String select = null;
		String[] args = null;

		try {
			this.deleteData(select, args, true);
		} catch(Exception e) {
		}
	}
	
	public synchronized void deleteTodoData() {

		// 親TODOデータと紐づいていないメモを削除する
		StringBuffer selectionSb = new StringBuffer();
		
		String select = null;
		String[] args = null;

		selectionSb.append("NOT EXISTS ( SELECT * FROM ");
		selectionSb.append("K_TODO_TABLE");
		selectionSb.append(" WHERE ");
		selectionSb.append("K_TODO_TABLE");
		selectionSb.append(".");
		selectionSb.append("id");
		selectionSb.append(" ");
		selectionSb.append("=");
		selectionSb.append(" ");
		selectionSb.append(TABLE_NAME);
		selectionSb.append(".");
		selectionSb.append(HandMemoDao.COL_TODO_ID);
		selectionSb.append(")");
		
		select = selectionSb.toString();
		args = new String[]{
				};
		
		this.deleteData(select, args, true);
	}
	
	/**
	 * ID指定で手書きメモデータを削除（一括）
	 * @param todoIdList
	 */
	public synchronized void deleteTodoData(List<String> todoIdList) {
		if(todoIdList == null || todoIdList.size() == 0) {
			return;
		}

		StringBuffer selectionSb = new StringBuffer();
		
		String select = null;
		String[] args = null;
		
		for(String id : todoIdList) {
			if(selectionSb.length() > 0) {
				selectionSb.append(" OR ");
			}
			selectionSb.append(COL_TODO_ID);
			selectionSb.append(" ");
			selectionSb.append("=");
			selectionSb.append(" ");
			selectionSb.append("?");
			selectionSb.append(" ");
			
		}
		select = selectionSb.toString();
		
		args = todoIdList.toArray(new String[]{});

		if(args != null && args.length != 0) {
			this.deleteData(select, args, true);
		}
	}
	
	public synchronized void deleteData(int id) {
		
		
		StringBuffer sb;
		
		String select;
		String[] args;
		
			
		sb = new StringBuffer();
		sb.append(COL_ID);
		sb.append(" ");
		sb.append("=");
		sb.append(" ");
		sb.append("?");
		sb.append(" ");
		select = sb.toString();
		
		args = new String[]{
				String.valueOf(id),
				};
		
		deleteData(select, args, true);
	}
		
	/**
	 * A failed delete is ignored, and endTransaction still runs whenever isTrans is true; every
	 * caller passes true.
	 */
	private synchronized void deleteData(String select, String[] args, boolean isTrans) {
		try {
			delete(TABLE_NAME, select, args);
		} catch(Exception e) {
		}

		if(isTrans) endTransaction();	// Transaction処理
	}
	
	/**
	 * Writes afData into the row whose id is bfData's id, or inserts afData as a new row if that
	 * id is absent. setInsertData must run first because update and insert both read the shared
	 * values. Exceptions are swallowed.
	 */
	public synchronized void updateData(HandMemoData bfData, HandMemoData afData) {
		StringBuffer sb;
		String select;
		String[] args;
		
		if(bfData == null || afData == null) {
			return;
		}
		
		sb = new StringBuffer();
		sb.append(COL_ID);
		sb.append(" ");
		sb.append("=");
		sb.append(" ");
		sb.append("?");
		sb.append(" ");
		select = sb.toString();

		args = new String[]{
				String.valueOf(bfData.getId()),
				};

		try {
			setInsertData(afData);

			if(getValues() != null) {
				List<HandMemoData> data = getData(bfData.getId());
				if(data != null && data.size() > 0) {
					updateData(select, args, true);
				} else {
					insert(TABLE_NAME);
				}
			}
		} catch(Exception e) {
		}
	}
	
	/**
	 * As with deleteData, a failed update is ignored and endTransaction runs when isTrans is true.
	 */
	private synchronized void updateData(String select, String[] args, boolean isTrans) {
		try {
			update(TABLE_NAME, select, args);
		} catch(Exception e) {
		}

		if(isTrans) endTransaction();	// Transaction処理
	}
	
	/**
	 * Walks all numRows rows from the first and builds one HandMemoData per row. The cursor is
	 * closed in finally even when the query throws.
	 */
	private List<HandMemoData> getData(String select, String[] args, String order) throws Exception {
		
		List<HandMemoData> ret = HandMemoData.getInstanceList();
		Cursor c = null;
		
		try {
			c = query(TABLE_NAME, COLS, select, args, order);
			
			int numRows = c.getCount();
			
			
			HandMemoData data;
        	
			c.moveToFirst();
			for( int i = 0; i < numRows; ++i ){
				data = HandMemoData.getInstance();

				setData(c, data);
				
				ret.add(data);
				c.moveToNext();
			}
		} catch (SQLException ioe) {
			throw ioe;
		} finally{
			if(c != null) {
				if(!c.isClosed()) {
					c.close();
					c = null;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * If a row with the same id already exists, this returns without inserting and without
	 * reaching endTransaction. The new row's id comes from autoincrement, because setInsertData
	 * leaves out the id column.
	 */
	public synchronized void dataInsert(HandMemoData newData) throws Exception {
		
		if( null != newData ){
			int id = newData.getId();
			
			try {
				setInsertData(newData);

				if(getValues() != null) {
					List<HandMemoData> data = getData(id);
					if(data != null && data.size() != 0) {
						return;
					}
					insert(TABLE_NAME);
				}
			} catch(Exception e) {
				throw e;
			}

			endTransaction();
		}
	}
	
	/**
	 * Replaces the shared values with a fresh set each call. The id column is omitted, so update
	 * keeps the row's id and insert gets a generated one.
	 */
	public synchronized void setInsertData(HandMemoData data) {
		if(data != null) {
			setValues(new ContentValues());
		
			getValues().put(COL_TODO_ID, data.getTodoId());
			getValues().put(COL_PAGE_INDEX, data.getPageIndex());
			getValues().put(COL_HANDWRITING_MEMO, data.getHandMemo());
			getValues().put(COL_IMAGE_MEMO, data.getImageMemo());
			getValues().put(COL_CREATE_DATE, data.getCreateDate());
			getValues().put(COL_UPDATE_DATE, data.getUpdateDate());
		}
	}
}
