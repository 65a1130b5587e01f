/*
 * Shares one writable SQLite connection and one transaction across many writes, on top of
 * SQLiteOpenHelper. The connection opens on the first use and stays open until endTransaction
 * closes it. Before insert or update, callers load row data with setValues. Every write opens the
 * transaction if none is open and marks it successful after its first successful write.
 * endTransaction ends the transaction (commit if marked, rollback if not), closes the connection
 * and resets all state, so the next call starts a new connection and transaction.
 */
package jp.norleren.android.common.dao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public abstract class BaseDBDao extends SQLiteOpenHelper
{
	// type
	public static final String TYPE_TEXT = "TEXT";
	public static final String TYPE_INTEGER = "INTEGER";
	public static final String TYPE_BLOB = "BLOB";
	public static final String TYPE_LONGTEXT = "LONGTEXT";
	public static final String TYPE_LONGBLOB = "LONGBLOB";
	public static final String TYPE_NUMERIC = "NUMERIC";

	// str_type
	public static final String TYPE_SPACE = " ";
	public static final String TYPE_COMMA = ", ";
	
	// str
	public static final String STR_EQUAL_DATA = " = ? ";
	public static final String STR_AND = " AND ";
	public static final String STR_OR = " OR ";
	
	// order by
	public static final String SORT_TYPE_ASC = "asc";
	public static final String SORT_TYPE_DESC = "desc";
	
	/**
	 * Null until setWritableDB opens it, and set back to null by endTransaction; insert, delete,
	 * update and query all use this one connection.
	 */
	private SQLiteDatabase db;
	/**
	 * Row data for the next insert or update. Every write attempt clears it in its finally block,
	 * so it must be set again before each call.
	 */
	private ContentValues values;
	/**
	 * Set by beginTransaction and cleared by endTransaction, so repeated writes join one open
	 * transaction instead of nesting new ones.
	 */
	private boolean isBeginTransaction = false;
	private boolean isTransactionSuccessful = false;
	
	public BaseDBDao(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}
	
	public ContentValues getValues()
	{
		return values;
	}

	public void setValues(ContentValues values)
	{
		this.values = values;
	}

	protected SQLiteDatabase getDB()
	{
		return db;
	}

	/**
	 * Opens the connection only when none is held, so repeated calls reuse it. An SQLiteException
	 * from opening reaches the caller unchanged.
	 */
	protected void setWritableDB()
	{
		if( db == null )
        {
            try
            {
                db = getWritableDatabase();
            }
            catch (SQLiteException ex)
            {
                throw ex;
            }
        }
	}
	
	public void beginTransaction()
	{
		if( isBeginTransaction == false )
		{
			// The connection must exist before db.beginTransaction can be called on it.
			setWritableDB();
			db.beginTransaction();
			isBeginTransaction = true;
		}
	}
	
	/**
	 * Marks the open transaction successful once; the writes after the first share that mark.
	 */
	private void setTransactionSuccessful()
	{
		if( isTransactionSuccessful == false )
		{
			db.setTransactionSuccessful();
			isTransactionSuccessful = true;
		}
	}
	
	/**
	 * Changes are committed only if setTransactionSuccessful ran since beginTransaction, otherwise
	 * they are rolled back. The connection is closed either way, also when only queries used it.
	 */
	public void endTransaction()
	{
		if( db != null )
		{
			if( isBeginTransaction )
			{
				db.endTransaction();
			}
			db.close();
			isBeginTransaction = false;
			isTransactionSuccessful = false;
			db = null;
		}
	}
	
	/**
	 * Returns the new row ID. Any exception from db.insert is swallowed, and SQLiteDatabase.insert
	 * returns -1 on error, so every failure ends in the SQLException below. A row ID of 0 would
	 * also count as failure, because only values above 0 pass.
	 */
	public long insert(String tableName) throws Exception
    {
        long rowID = -1;
        
        beginTransaction();
        
        try
        {
            rowID = db.insert(tableName, null, values);
            setTransactionSuccessful();
        }
        catch ( Exception e)
        {
        }
        finally
        {
            // Cleared even when the insert failed, so a retry needs setValues again.
            values = null;
        }

        if (rowID > 0)
        {
            return rowID;
        }

        throw new SQLException("Failed to insert row");
    }
    
    /**
     * Returns the number of deleted rows. A null whereClause makes SQLiteDatabase delete every row
     * of the table. Failures become a generic SQLException and the original cause is dropped.
     */
    public int delete(String tableName, String whereClause, String[] whereArgs) throws Exception
    {
        int cnt = -1;

        beginTransaction();
        
        try
        {
            cnt = db.delete(tableName, whereClause, whereArgs);
            setTransactionSuccessful();
        }
        catch (Exception e)
        {
            throw new SQLException("Failed to delete row");
        }
        finally
        {
            values = null;
        }

        return cnt;
    }
    
    /**
     * Writes the columns held in values to the rows matched by whereClause/whereArgs and returns
     * how many rows changed.
     */
    public int update(String tableName, String whereClause, String[] whereArgs) throws Exception
    {
        int cnt = -1;
        
        beginTransaction();
        
        try
        {
            cnt = db.update(tableName, values, whereClause, whereArgs);
            setTransactionSuccessful();
        }
        catch (Exception e)
        {
            throw new SQLException("Failed to update row");
        }
        finally
        {
            values = null;
        }

        return cnt;
    }
    
    /**
     * Runs a plain SELECT with no grouping or having clause. It opens the writable connection but
     * no transaction, so endTransaction still has to be called to close it.
     */
    protected Cursor query(String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws Exception
    {
        try
        {
            SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
            setWritableDB();
            sqlBuilder.setTables(tableName);
            return sqlBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }
        catch (Exception e)
        {
            throw new SQLException("Failed to query row");
        }
    }
}
