/*
 * Stores a bookcase of books, page bookmarks and each book's embedded file names in a local SQLite
 * database with three tables, through an inner SQLiteOpenHelper that creates or upgrades the
 * schema. Callers build a TapzinDB, call open() to get the shared db handle, then insert, update,
 * select or delete rows, and finally close(). The insert methods use db as it is, while the
 * update, select and delete methods reopen a writable handle if db was closed. Most methods catch
 * exceptions, print them, and return 0 or null instead.
 */
package com.solletia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solletia.constants.Log;

public class TapzinDB {

	private final String TAG = "TapzinDB";

	/**
	 * Table names that callers pass to delete, deleteAll, select and selectAll to pick the table.
	 */
	public static final String TABLE_BOOKCASE = "BOOKCASE";
	public static final String TABLE_BOOKMARK = "BOOKMARK";
	public static final String TABLE_EMBEDEDFILES = "EMBEDEDFILES";

	/**
	 * Positions in arrCol11/arrCol12, in the same order as the CREATE columns. For example,
	 * IDX_RESKEY = 8 gives "RESKEY" from either array, so ContentValues keys and cursor indexes
	 * line up with the projection.
	 */
	public static final int IDX_ID = 0;
	public static final int IDX_MGZID = 1;
	public static final int IDX_MGZNM = 2;
	public static final int IDX_MGZHO = 3;
	public static final int IDX_BOOKID = 4;
	public static final int IDX_PDF_PATH = 5;
	public static final int IDX_CACHE_PATH = 6;

	public static final int IDX_UID = 7;
	public static final int IDX_RESKEY = 8;
	public static final int IDX_PUBYM = 9;
	public static final int IDX_REGYM = 10;
	public static final int IDX_V_TYPE = 11; 
	
	/**
	 * Valid only for arrCol12, which has 13 entries; arrCol11 stops at index 11, so using it there
	 * would throw ArrayIndexOutOfBoundsException.
	 */
	public static final int IDX_PAGENO = 12;

	private final String DATABASE_NAME = "TAPZIN.db";
	/**
	 * The helper compares this with the version stored in the file and calls onUpgrade when the
	 * stored one is lower.
	 */
	private final int    DATABASE_VERSION = 4; 

	/**
	 * The last five columns default to '' so rows inserted without them still meet NOT NULL.
	 */
	private final String BOOKCASE_DB_CREATE = "CREATE TABLE BOOKCASE (  _ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "MGZID \t\t\tTEXT NOT NULL, " + "MGZNM \t\t\tTEXT NOT NULL, "
					+ "MGZHO \t\t\tTEXT NOT NULL, " + "BOOKID \t\t\tTEXT NOT NULL, "
					+ "PDF_PATH \t\tTEXT NOT NULL, " + "CACHE_PATH \t\tTEXT NOT NULL, "

					+ "UID\t\t \t\tTEXT NOT NULL DEFAULT '', " + "RESKEY\t \t\tTEXT NOT NULL DEFAULT '', "
					+ "PUBYM\t \t\tTEXT NOT NULL DEFAULT '', " + "REGYM\t \t\tTEXT NOT NULL DEFAULT '', "
					+ "V_TYPE\t \t\tTEXT NOT NULL DEFAULT '');";

	/**
	 * Same columns as BOOKCASE plus the bookmarked page number.
	 */
	private final String BOOKMARK_DB_CREATE = "CREATE TABLE BOOKMARK (  _ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "MGZID \t\t\tTEXT NOT NULL, " + "MGZNM \t\t\tTEXT NOT NULL, "
					+ "MGZHO \t\t\tTEXT NOT NULL, " + "BOOKID \t\t\tTEXT NOT NULL, "
					+ "PDF_PATH \t\tTEXT NOT NULL, " + "CACHE_PATH \t\tTEXT NOT NULL, "
					+ "PAGENO \t\t\tINTEGER NOT NULL, "

					+ "UID\t\t \t\tTEXT NOT NULL DEFAULT '', " + "RESKEY\t \t\tTEXT NOT NULL DEFAULT '', "
					+ "PUBYM\t \t\tTEXT NOT NULL DEFAULT '', " + "REGYM\t \t\tTEXT NOT NULL DEFAULT '', "
					+ "V_TYPE\t \t\tTEXT NOT NULL DEFAULT '');";
	
	/**
	 * SQLite only accepts an added NOT NULL column if it has a non-null default, hence DEFAULT ''
	 * on every ALTER. Each column comes as a pair, one statement per table.
	 */
	private final String ADD_COL_UID1 = "ALTER TABLE BOOKCASE ADD COLUMN  UID TEXT NOT NULL DEFAULT '';";
	private final String ADD_COL_UID2 = "ALTER TABLE BOOKMARK ADD COLUMN  UID TEXT NOT NULL DEFAULT '';";

	private final String ADD_COL_PUBYM1 = "ALTER TABLE BOOKCASE ADD COLUMN  PUBYM TEXT NOT NULL DEFAULT '';";
	private final String ADD_COL_PUBYM2 = "ALTER TABLE BOOKMARK ADD COLUMN  PUBYM TEXT NOT NULL DEFAULT '';";

	private final String ADD_COL_REGYM1 = "ALTER TABLE BOOKCASE ADD COLUMN  REGYM TEXT NOT NULL DEFAULT '';";
	private final String ADD_COL_REGYM2 = "ALTER TABLE BOOKMARK ADD COLUMN  REGYM TEXT NOT NULL DEFAULT '';";
	
	private final String ADD_COL_RESKEY1 = "ALTER TABLE BOOKCASE ADD COLUMN  RESKEY TEXT NOT NULL DEFAULT '';";
	private final String ADD_COL_RESKEY2 = "ALTER TABLE BOOKMARK ADD COLUMN  RESKEY TEXT NOT NULL DEFAULT '';";
	
	private final String ADD_COL_V_TYPE1 = "ALTER TABLE BOOKCASE ADD COLUMN  V_TYPE TEXT NOT NULL DEFAULT '';";
	private final String ADD_COL_V_TYPE2 = "ALTER TABLE BOOKMARK ADD COLUMN  V_TYPE TEXT NOT NULL DEFAULT '';";

	/**
	 * One row per embedded file, so a BOOKID can appear many times.
	 */
	private final String EMBEDEDFILES_DB_CREATE = "CREATE TABLE EMBEDEDFILES (  _ID INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "BOOKID \t\t\tTEXT NOT NULL, " + "FILE_NAME \t\tTEXT NOT NULL);";

	private final Context context;
	/**
	 * Stays null if the helper constructor throws.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Null until open() runs; shared by every query method.
	 */
	private SQLiteDatabase db;

	/**
	 * Projections: arrCol11 for BOOKCASE, arrCol12 for BOOKMARK, arrCol2 for EMBEDEDFILES. Cursors
	 * return columns in this order.
	 */
	private final String[] arrCol11 = { "_ID", "MGZID", "MGZNM", "MGZHO", "BOOKID", "PDF_PATH", "CACHE_PATH", "UID", "RESKEY", "PUBYM", "REGYM", "V_TYPE" };
	private final String[] arrCol12 = { "_ID", "MGZID", "MGZNM", "MGZHO", "BOOKID", "PDF_PATH", "CACHE_PATH", "UID", "RESKEY", "PUBYM", "REGYM", "V_TYPE", "PAGENO " };
	private final String[] arrCol2 = { "_ID", "BOOKID", "FILE_NAME" };

	public TapzinDB(Context ctx) 
	{
		this.context = ctx;

		try
		{
			// Building the helper does not open the file; that waits for getWritableDatabase in
			// open().
			dbHelper = new DatabaseHelper(context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// ---DatabaseHelper class---
	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {			
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		// ---create tables---
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// Runs only when the database file does not yet exist. If a statement fails, the
			// exception is printed and the tables after it are not created.
			try 
			{ 
				db.execSQL(BOOKCASE_DB_CREATE); 
				db.execSQL(BOOKMARK_DB_CREATE); 
				db.execSQL(EMBEDEDFILES_DB_CREATE); 
			} 
			catch(Exception e)
			{ 
				e.printStackTrace();
			}
		}

		/**
		 * Upgrading from any version 1 to 3 runs all ten ALTER statements. These are not inside a
		 * try, so an error propagates to open(), which then falls back.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			// Versions before 4 lack the UID/RESKEY/PUBYM/REGYM/V_TYPE columns
			if (oldVersion < 4)
			{
				String qry = "";
				
				qry = ADD_COL_UID1;
				db.execSQL(qry);
				qry = ADD_COL_UID2;
				db.execSQL(qry);
				
				qry = ADD_COL_RESKEY1;
				db.execSQL(qry);
				qry = ADD_COL_RESKEY2;
				db.execSQL(qry);

				qry = ADD_COL_PUBYM1;
				db.execSQL(qry);
				qry = ADD_COL_PUBYM2;
				db.execSQL(qry);

				qry = ADD_COL_REGYM1;
				db.execSQL(qry);
				qry = ADD_COL_REGYM2;
				db.execSQL(qry);
				
				qry = ADD_COL_V_TYPE1;
				db.execSQL(qry);
				qry = ADD_COL_V_TYPE2;
				db.execSQL(qry);
			}
		}
	}

	// ---opens the database---
	public TapzinDB open() throws SQLException {
		
		// Writable first, then readable as a fallback. If both fail, close() runs and db keeps its
		// previous value, null on a first call. Returns this so callers can chain new
		// TapzinDB(ctx).open().
		try
		{
			db = dbHelper.getWritableDatabase();
		}
		catch (Exception e)
		{
			try
			{
				e.printStackTrace();
				db = dbHelper.getReadableDatabase();
			}
			catch (Exception e1)
			{
				close(); 
			}
		}
		
		return this;
	}

	// ---closes the database---
	public void close() {
		// db can be null when open() never succeeded.
		if (db != null)
		{
			db.close();
		}
	}

	// ---insert a table entry---
	public long insert(String sMGZID, String sMGZNM, String sMGZHO, String sBOOKID, String sPUBYM, String sREGYM, String sPDF_PATH, String sCACHE_PATH, String sUID, String sRESKEY, String sV_TYPE) {
		
		// SQLiteDatabase.insert returns the new row id, or -1 on error. rtn stays 0 only when an
		// exception is caught first.
		long rtn = 0;

		try
		{
			ContentValues value = new ContentValues();
			
			Log.e("Insert", "sUID="+sUID+"/sRESKEY="+sRESKEY+"/sMGZID=" + sMGZID + "/sBOOKID=" + sBOOKID + "/PDF_PATH=" + sPDF_PATH + "/sCACHE_PATH=" + sCACHE_PATH);
			
			// _ID is left out so AUTOINCREMENT assigns it.
			value.put(arrCol11[IDX_MGZID], sMGZID);
			value.put(arrCol11[IDX_MGZNM], sMGZNM);
			value.put(arrCol11[IDX_MGZHO], sMGZHO);
			value.put(arrCol11[IDX_BOOKID], sBOOKID);
			value.put(arrCol11[IDX_PDF_PATH], sPDF_PATH);
			value.put(arrCol11[IDX_CACHE_PATH], sCACHE_PATH);
			
			value.put(arrCol11[IDX_UID], sUID);
			value.put(arrCol11[IDX_RESKEY], sRESKEY);
			value.put(arrCol11[IDX_PUBYM], sPUBYM);
			value.put(arrCol11[IDX_REGYM], sREGYM);
			value.put(arrCol11[IDX_V_TYPE], sV_TYPE);
			
			rtn = db.insert(TABLE_BOOKCASE, null, value);
			value.clear();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return rtn;
	}
	
	/**
	 * Changes only PDF_PATH, RESKEY and REGYM of the BOOKCASE row whose _ID equals id. For
	 * example, id 7 gives the where clause "_ID = 7". Returns the number of rows changed, which is
	 * 0 if nothing matched or an exception was caught.
	 */
	public int update(Integer id, String PDFPATH, String RESKEY, String sREGYM) {
		
		int rtn = 0;

		try
		{
			Log.e(TAG, "@@@@ update :"+id.toString()+"/ PDFPATH="+PDFPATH+"/ RESKEY="+RESKEY);
			
			// Needs db non-null, that is, open() called earlier; otherwise the caught
			// NullPointerException makes the method return 0.
			if ( !db.isOpen() ) 
			{
				db = dbHelper.getWritableDatabase();
			}
			
			ContentValues values = new ContentValues(); 
			
			values.put(arrCol11[IDX_PDF_PATH], PDFPATH);
			values.put(arrCol11[IDX_RESKEY], RESKEY);
			values.put(arrCol11[IDX_REGYM], sREGYM);

			// Which row to update, based on the ID 
			rtn = db.update( TABLE_BOOKCASE,  values, arrCol11[IDX_ID] + " = " + id.toString(), null);

			Log.e(TAG, "update ret="+rtn);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return rtn;
	}
	
	/**
	 * Builds the same columns as insert(), plus PAGENO, into BOOKMARK, taking the key names from
	 * arrCol12.
	 */
	public long insertBookMark(String sMGZID, String sMGZNM, String sMGZHO, String sBOOKID, String sPUBYM, String sREGYM, String sPDF_PATH, String sCACHE_PATH, int nPAGE_NO, String sUID, String sRESKEY, String sV_TYPE) {
		
		long rtn = 0;

		try
		{
			ContentValues value = new ContentValues();
			
			Log.e("Insert", "sUID="+sUID+"/ sV_TYPE="+sV_TYPE+"/ sPUBYM="+sPUBYM+"/ sREGYM="+sREGYM+"/sRESKEY="+sRESKEY+"/sMGZID=" + sMGZID + "/sBOOKID=" + sBOOKID + "/PDF_PATH=" + sPDF_PATH + "/sCACHE_PATH=" + sCACHE_PATH + "/nPAGE_NO=" + nPAGE_NO);
			
			value.put(arrCol12[IDX_MGZID], sMGZID);
			value.put(arrCol12[IDX_MGZNM], sMGZNM);
			value.put(arrCol12[IDX_MGZHO], sMGZHO);
			value.put(arrCol12[IDX_BOOKID], sBOOKID);
			value.put(arrCol12[IDX_PDF_PATH], sPDF_PATH);
			value.put(arrCol12[IDX_CACHE_PATH], sCACHE_PATH);
			

			value.put(arrCol12[IDX_UID], sUID);
			value.put(arrCol12[IDX_RESKEY], sRESKEY);
			value.put(arrCol12[IDX_PUBYM], sPUBYM);
			value.put(arrCol12[IDX_REGYM], sREGYM);
			value.put(arrCol12[IDX_V_TYPE], sV_TYPE);			

			
			
			value.put(arrCol12[IDX_PAGENO], nPAGE_NO);
			
			rtn = db.insert(TABLE_BOOKMARK, null, value);
			value.clear();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return rtn;
	}

	// ---deletes a particular title---
	public int delete(String sTable, Integer id) {
		int rtn = 0;

		try
		{
			Log.e(TAG, "Delete___id :"+id.toString());
			
			if ( !db.isOpen() ) 
            {
            	db = dbHelper.getWritableDatabase();
            }
			
			// Which row to delete, based on the ID
			rtn = db.delete(sTable, arrCol11[IDX_ID] + " = " + id.toString(), null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return rtn;
	}

	// ---deletes all rows of a table---
	public int deleteAll(String sTable) {
		int rtn = 0;

		try
		{
			Log.e(TAG, "deleteAll()");

			if ( !db.isOpen() ) 
            {
            	db = dbHelper.getWritableDatabase();
            }
			
			// An empty where clause adds no WHERE condition, so every row of sTable is removed and
			// their count is returned.
			rtn = db.delete(sTable, "", null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return rtn;
	}

	// ---retrieves a particular title---
	public Cursor select(String sTable, String sBOOKID, String sUID) {
		
		Cursor rtn = null;
		
		// Sits outside the try, so an exception here reaches the caller instead of returning null.
		if ( !db.isOpen() ) 
        {
        	db = dbHelper.getWritableDatabase();
        }

		try
		{
			// BOOKCASE gets arrCol11; any other table name gets the BOOKMARK projection arrCol12.
			// BOOKID is bound as an argument, not concatenated. The caller owns the returned
			// cursor and must close it.
			rtn = db.query(sTable, sTable.equals(TABLE_BOOKCASE)?arrCol11:arrCol12, 
					"BOOKID = ?", new String[] { sBOOKID }, null, null, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return rtn;
	}

	// ---retrieves all titles---
	public Cursor selectAll(String sTable, String sUID) {
		
		Cursor rtn = null;
		
		if ( !db.isOpen() ) 
        {
        	db = dbHelper.getWritableDatabase();
        }
		
		try
		{
			// No filter, grouping or ordering, so rows come back in whatever order SQLite returns
			// them.
			rtn = db.query(sTable, sTable.equals(TABLE_BOOKCASE)?arrCol11:arrCol12,
					null, null, null, null, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return rtn;
	}

	public long insertEmbededFile(String sBOOKID, String embededFile) {
		
		long rtn = 0;

		try
		{
			ContentValues value = new ContentValues();
			Log.e("Insert", "sBOOKID=" + sBOOKID 
						+ "/embededFile=" + embededFile);
			
			// Indexes 1 and 2 of arrCol2 are BOOKID and FILE_NAME; _ID is generated.
			value.put(arrCol2[1], sBOOKID);
			value.put(arrCol2[2], embededFile);
			rtn = db.insert(TABLE_EMBEDEDFILES, null, value);
			value.clear();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return rtn;
	}

	public Cursor selectEmbededFile(String sBOOKID) {
		
		Cursor rtn = null;
		
		if ( !db.isOpen() ) 
        {
        	db = dbHelper.getWritableDatabase();
        }

		try
		{
			// Returns every file row for the book, or an empty cursor if there are none.
			rtn = db.query(TABLE_EMBEDEDFILES, arrCol2, "BOOKID = ?",
					new String[] { sBOOKID }, null, null, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return rtn;
	}

	public int deleteEmbededFile(String sBOOKID) {
		int rtn = 0;

		try
		{
			Log.e(TAG, "Delete sBOOKID :"+sBOOKID);
			
			if ( !db.isOpen() ) 
            {
            	db = dbHelper.getWritableDatabase();
            }
			
			// Removes all file rows for one book and returns how many there were.
			rtn = db.delete(TABLE_EMBEDEDFILES, "BOOKID = ?", new String[] { sBOOKID });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return rtn;
	}

	/**
	 * This overload without arguments clears the whole EMBEDEDFILES table.
	 */
	public int deleteEmbededFile() {
		int rtn = 0;

		try
		{
			Log.e(TAG, "deleteEmbededFile()");
			
			if ( !db.isOpen() ) 
            {
            	db = dbHelper.getWritableDatabase();
            }
			
			rtn = db.delete(TABLE_EMBEDEDFILES, "", null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return rtn;
	}

	String drop; 
	SQLiteDatabase tyDatabase ; 
	/**
	 * Empties BOOKCASE by dropping it and recreating it with the current schema, so its
	 * AUTOINCREMENT ids restart. BOOKMARK and EMBEDEDFILES are untouched.
	 */
	public void dropTable ()
	{
		if ( !db.isOpen() ) 
        {
        	db = dbHelper.getWritableDatabase();
        }
		
	      try {
	         Log.e(TAG, "dropTable");
	          drop = "DROP TABLE IF EXISTS BOOKCASE";
	         db.execSQL(drop);
	         // If this CREATE fails after the DROP, BOOKCASE is left missing until a later call
	         // creates it again.
	         db.execSQL(BOOKCASE_DB_CREATE);
	      } catch (Exception e) {
	         e.printStackTrace();
	      }

	   }
}
