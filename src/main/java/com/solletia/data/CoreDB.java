/*
 * Stores local statistics counts in an SQLite database with five tables: book, page, tag, banner
 * and ad. Page rows point at a book row through BOOKSTAT_ID, and tag rows point at a page row
 * through PAPGESTAT_ID. To build that chain, a caller inserts a book row, passes the returned id
 * to insertPageStat, then passes that page id to insertTagStat. open() must succeed before any
 * other call, since db stays null until then. Errors are caught and printed, so failures come back
 * as a 0 or -1 id, a 0 count or a null cursor, and callers must close the cursors they receive.
 */
package com.solletia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solletia.constants.Log;

/**
 * CORE <br/>
 * 데이터베이스 모듈 
 */
public class CoreDB {
	
	private final String TAG = "CoreDB";

	private SQLiteDatabase db;

	private final String DATABASE_NAME = "TAPZIN_CORE.db";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the version stored in the existing
	 * file, so each new version needs matching steps there.
	 */
	private final int DATABASE_VERSION = 5;
	
	/** 통계 태이블 관리 */
	public static final String TABLE_STAT_BOOK = "STAT_BOOK";
	/**
	 * These names are public so callers can pass them to deleteAll.
	 */
	public static final String TABLE_STAT_PAGE = "STAT_PAGE";
	public static final String TABLE_STAT_TAG = "STAT_TAG";
	public static final String TABLE_STAT_BNR = "STAT_BNR";
	public static final String TABLE_STAT_AD = "STAT_AD";
	
	/** BOOK 통계 **/
	private final String STAT_BOOK_DB_CREATE = 
		"CREATE TABLE " + TABLE_STAT_BOOK + " ("
		+ "  _ID INTEGER PRIMARY KEY AUTOINCREMENT"
		+ ", BOOKID " + "\t\t"	+ "TEXT NOT NULL"
		+ ", COUNT "  + "\t\t"	+ "INTEGER NOT NULL"
		+ ", MGZID "  + "\t\t"	+ "TEXT NOT NULL" + ");";
	
	/** PAGE 통계 **/
	private final String STAT_PAGE_DB_CREATE = 
		"CREATE TABLE " + TABLE_STAT_PAGE + " ("
		+ "  _ID INTEGER PRIMARY KEY AUTOINCREMENT"
		+ ", BOOKSTAT_ID" + "\t"	+ "INTEGER NOT NULL"
		+ ", NAME "  + "\t\t"	+ "TEXT NOT NULL"
		+ ", NO "    + "\t\t\t"	+ "INTEGER NOT NULL"
		+ ", COUNT " + "\t\t"	+ "INTEGER NOT NULL"
		+ ", DURATION" + "\t\t"	+ "FLOAT NOT NULL" + ");";
		
	/** TAG 통계 **/
	private final String STAT_TAG_DB_CREATE = 
		"CREATE TABLE " + TABLE_STAT_TAG + " ("
		+ "  _ID INTEGER PRIMARY KEY AUTOINCREMENT"
		+ ", PAPGESTAT_ID" + "\t"	+ "INTEGER NOT NULL"		
		+ ", NAME "  + "\t\t"	+ "TEXT NOT NULL"
		+ ", COUNT " + "\t\t"	+ "INTEGER NOT NULL" +");";
		
	/** BNR 통계 **/
	private final String STAT_BNR_DB_CREATE = 
		"CREATE TABLE " + TABLE_STAT_BNR + " ("
		+ "  _ID INTEGER PRIMARY KEY AUTOINCREMENT"
		+ ", BNRSTAT_ID" + "\t"	+ "TEXT NOT NULL"
		+ ", VCNT "  + "\t\t"	+ "INTEGER NOT NULL"
		+ ", CCNT " + "\t\t" 	+ "INTEGER NOT NULL" +");";
	
	/** Ad 통계 **/
	private final String STAT_AD_DB_CREATE = 
		"CREATE TABLE " + TABLE_STAT_AD + " ("
		+ "  _ID INTEGER PRIMARY KEY AUTOINCREMENT"
		+ ", ADSTAT_ID" + "\t"	+ "TEXT NOT NULL"
		+ ", MID"    + "\t\t\t"	+ "TEXT NOT NULL"
		+ ", VCNT "  + "\t\t"	+ "INTEGER NOT NULL"
		+ ", CCNT " + "\t\t" 	+ "INTEGER NOT NULL" +");";
	
	String drop;
	
	
	/**
	 * Brings STAT_BOOK up to date on databases created before version 4; SQLite requires a
	 * non-null default when a NOT NULL column is added to a table that may already hold rows.
	 */
	private final String ADD_COL_MGZID = "ALTER TABLE " + TABLE_STAT_BOOK + " ADD COLUMN " + " MGZID TEXT NOT NULL DEFAULT '';";

	/**
	 * Each array is index-aligned with its CREATE statement, and the insert, query and delete
	 * methods address columns by position (arrColBookStat[1] is BOOKID, [0] is _ID), so reordering
	 * an array changes which column they write.
	 */
	private final String [] arrColBookStat = {"_ID", "BOOKID", "COUNT", "MGZID"};
	private final String [] arrColPageStat = {"_ID", "BOOKSTAT_ID", "NAME", "NO", "COUNT", "DURATION"};
	private final String [] arrColTagStat = {"_ID", "PAPGESTAT_ID", "NAME", "COUNT"};
	private final String [] arrColBnrStat = {"_ID", "BNRSTAT_ID", "VCNT", "CCNT"};
	private final String [] arrColAdStat = {"_ID", "ADSTAT_ID", "MID", "VCNT", "CCNT"};

	private DatabaseHelper dbHelper;
	private final Context context;
	SQLiteDatabase tyDatabase; //데이터베이스 객체
	
	/**
	 * Creating the helper does not open the file; that happens in open(). If construction throws,
	 * dbHelper stays null and open() will fail.
	 */
	public CoreDB(Context context)
	{
		this.context = context;
		/**DB관리를 위한 생성자 생성**/
		try{
			dbHelper = new DatabaseHelper(context);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}	
	
	/**
	 * Tries a writable handle first and falls back to a read-only one; if both throw, db keeps its
	 * previous value and any handle it held is closed. Returns this so construction and opening
	 * can be chained.
	 */
	public CoreDB open() throws SQLException
	{
		try{
			db = dbHelper.getWritableDatabase();
		}catch(Exception e){
			try {
				e.printStackTrace();
				db = dbHelper.getReadableDatabase();
			} catch (Exception e2) {
				close();
			}
		}
		return this;
	}
	
	public void close()
	{
		// db is null when open() never ran or never succeeded.
		if(db != null) db.close();
	}
	
	
	/**
	 * Returns the new row's _ID, -1 when SQLite rejects the row, and 0 when an exception is caught
	 * (for example when db is null). Unlike the select and delete methods, it does not reopen a
	 * closed handle.
	 */
	public long insertBookStat(BookStatInfo stat)
	{
		long lNewId = 0;
		
		try{
			ContentValues value = new ContentValues();
			value.put(arrColBookStat[1], stat.bookid);
			value.put(arrColBookStat[2], stat.count);
			value.put(arrColBookStat[3], stat.mgzid);
					
			lNewId = db.insert(TABLE_STAT_BOOK, null, value);
			
			Log.e(TAG, "BOOK_STAT] insert : lNewId="+lNewId+"/ mgzid="+stat.mgzid+"/ bookid="+stat.bookid+"/count="+stat.count);
			
			value.clear();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return lNewId;
	}
	
	
	
	/**
	 * BOOKID carries no unique constraint, so the cursor can hold several rows for one book id;
	 * the id is bound as an argument rather than concatenated.
	 */
	public Cursor selectBookStats(String sBOOKID)
	{
		Cursor cursor = null;
		
		// Reopens a handle closed by close(); this check runs outside the try, so it throws if
		// open() was never called and db is null.
		if(!db.isOpen())
			db = dbHelper.getWritableDatabase();
	
		try{
			cursor = db.query(TABLE_STAT_BOOK, arrColBookStat, arrColBookStat[1] + " = ?", new String[] {sBOOKID}, null, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}

		return cursor;
	}
	
	public Cursor selectBookStats()
	{
		Cursor cursor = null;
		if(!db.isOpen())
			db = dbHelper.getWritableDatabase();
		
		try{
			cursor = db.query(TABLE_STAT_BOOK, arrColBookStat, null, null, null, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * The int id is concatenated straight into the WHERE clause against _ID; returns the number of
	 * rows removed, which is 0 when nothing matched or an exception was caught.
	 */
	public int deleteBookStat(int idBookStat)
	{
		int iRet = 0;
		try {
			Log.e(TAG, "Delete BookStat :" + idBookStat);
			if(!db.isOpen())
				db = dbHelper.getWritableDatabase();
	
			iRet = db.delete(TABLE_STAT_BOOK, arrColBookStat[0] + "=" + idBookStat, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return iRet;
	}
	
	

	/**
	 * idBookStat is expected to be an _ID returned by insertBookStat; the schema declares no
	 * foreign key, so nothing checks that the book row exists.
	 */
	public long insertPageStat(int idBookStat, PageStatInfo stat)
	{
		long lNewId = 0;
		
		try{
			ContentValues value = new ContentValues();
			value.put(arrColPageStat[1], idBookStat);
			value.put(arrColPageStat[2], stat.name);
			value.put(arrColPageStat[3], stat.no);
			value.put(arrColPageStat[4], stat.count);
			value.put(arrColPageStat[5], stat.duration);
					
			lNewId = db.insert(TABLE_STAT_PAGE, null, value);
			
			value.clear();
			
			Log.e(TAG, "PAGE_STAT] insert: lNewId="+lNewId + "idBookStat="+idBookStat + "/stat.no=" + stat.no + "/ stat.count="+stat.count + "/ duration="+stat.duration);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return lNewId;
	}
	
	
	public Cursor selectPageStats(int idBookStat)
	{
		Cursor cursor = null;
		
		if(!db.isOpen())
			db = dbHelper.getWritableDatabase();
		
		try{
			// The id is bound as a string; SQLite's INTEGER affinity on BOOKSTAT_ID makes "7"
			// match the stored 7.
			cursor = db.query(TABLE_STAT_PAGE, arrColPageStat, arrColPageStat[1] + " = ?", new String[] {String.valueOf(idBookStat)}, null, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	public int deletePageStat(int idPageStat)
	{
		int iRet = 0;
		try {
			Log.e(TAG, "Delete PageStat :" + idPageStat);
			if(!db.isOpen())
				db = dbHelper.getWritableDatabase();
	
			iRet = db.delete(TABLE_STAT_PAGE, arrColPageStat[0] + "=" + idPageStat, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return iRet;
	}
	
	
	/**
	 * idPageStat is expected to be an _ID returned by insertPageStat, which completes the book,
	 * page, tag chain.
	 */
	public long insertTagStat(int idPageStat, TagStatInfo stat)
	{

		long lNewId = 0;
		
		try{
			ContentValues value = new ContentValues();
			value.put(arrColTagStat[1], idPageStat);
			value.put(arrColTagStat[2], stat.name);
			value.put(arrColTagStat[3], stat.count);
						
			lNewId = db.insert(TABLE_STAT_TAG, null, value);
			
			value.clear();
			
			Log.e(TAG, "TAG_STAT] INSERT : lNewId="+lNewId+"idPageStat="+idPageStat+"/stat.name="+stat.name+"/ stat.count="+stat.count);
		}catch(Exception e){
			e.printStackTrace();
		}

		return lNewId;
	}
	
	
	public Cursor selectTagStats(int idPageStat)
	{
		Cursor cursor = null;
		
		if(!db.isOpen())
			db = dbHelper.getWritableDatabase();
		
		try{
			cursor = db.query(TABLE_STAT_TAG, arrColTagStat, arrColTagStat[1] + " = ?", new String[] {String.valueOf(idPageStat)}, null, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	
	public int deleteTagStat(int idTagStat)
	{
		int iRet = 0;
		try {
			Log.e(TAG, "Delete TagStat :" + idTagStat);
			if(!db.isOpen())
				db = dbHelper.getWritableDatabase();
	
			iRet = db.delete(TABLE_STAT_TAG, arrColTagStat[0] + "=" + idTagStat, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return iRet;
	}
	
	
	/**
	 * Stores the banner id as TEXT in BNRSTAT_ID together with the view and click counts.
	 */
	public long insertBnrStat(BnrStatInfo stat)
	{
		long lNewId = 0;
		
		try{
			ContentValues value = new ContentValues();
			value.put(arrColBnrStat[1], stat.bnrid);
			value.put(arrColBnrStat[2], stat.vcnt);
			value.put(arrColBnrStat[3], stat.ccnt);
					
			lNewId = db.insert(TABLE_STAT_BNR, null, value);
			
			Log.e(TAG, "BNR_STAT] insert : lNewId="+lNewId+"/ bnrid="+stat.bnrid+"/ vcnt="+stat.vcnt+"/ccnt="+stat.ccnt);
			
			value.clear();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return lNewId;
	}
	
	
	
	public Cursor selectBnrStats()
	{
		Cursor cursor = null;
		
		if(!db.isOpen())
			db = dbHelper.getWritableDatabase();
		
		try{
			cursor = db.query(TABLE_STAT_BNR, arrColBnrStat, null, null, null, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return cursor;
	}
	/**
	 * Filters on BNRSTAT_ID, the banner id, not on _ID; for example, id 12 is bound as "12" and
	 * compared with the TEXT column. deleteBnrStat, by contrast, takes an _ID.
	 */
	public Cursor selectBnrStats(int id)
	{
		Cursor cursor = null;
		
		if(!db.isOpen())
			db = dbHelper.getWritableDatabase();
		
		try{
			cursor = db.query(TABLE_STAT_BNR, arrColBnrStat, arrColBnrStat[1] + " = ?", new String[] {String.valueOf(id)}, null, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	
	public int deleteBnrStat(int id)
	{
		int iRet = 0;
		try {
			Log.e(TAG, "Delete BnrStat :" + id);
			if(!db.isOpen())
				db = dbHelper.getWritableDatabase();
	
			iRet = db.delete(TABLE_STAT_BNR, arrColBnrStat[0] + "=" + id, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return iRet;
	}
	
	
	/** Ad 통계 Insert **/
	public long insertAdStat(AdStatInfo stat)
	{
		// The stat's bnrid is written to ADSTAT_ID, and this method logs under "StatThread"
		// instead of TAG.
		long lNewId = 0;
		
		try{
			ContentValues value = new ContentValues();
			value.put(arrColAdStat[1], stat.bnrid);
			value.put(arrColAdStat[2], stat.mid);
			value.put(arrColAdStat[3], stat.vcnt);
			value.put(arrColAdStat[4], stat.ccnt);
					
			lNewId = db.insert(TABLE_STAT_AD, null, value);
			
			Log.e("StatThread", "DB] AD_STAT] insert : lNewId="+lNewId+"/ bnrid="+stat.bnrid+"/ mid="+stat.mid+"/ vcnt="+stat.vcnt+"/ccnt="+stat.ccnt);
			
			value.clear();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return lNewId;
	}

	
	/** Ad 통계 Select All **/
	public Cursor selectAdStats()
	{
		Cursor cursor = null;
		
		if(!db.isOpen())
			db = dbHelper.getWritableDatabase();
		
		try{
			cursor = db.query(TABLE_STAT_AD, arrColAdStat, null, null, null, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	
	/** Ad 통계 Select **/
	public Cursor selectAdStats(int id)
	{
		Cursor cursor = null;
		
		if(!db.isOpen())
			db = dbHelper.getWritableDatabase();
		
		try{
			// Like selectBnrStats(int), this filters on ADSTAT_ID rather than on the row _ID used
			// by deleteAdStat.
			cursor = db.query(TABLE_STAT_AD, arrColAdStat, arrColAdStat[1] + " = ?", new String[] {String.valueOf(id)}, null, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	

	/** Ad 통계 Delete **/
	public int deleteAdStat(int id)
	{
		int iRet = 0;
		try {
			Log.e("StatThread", "DB] Delete AdStat :" + id);
			if(!db.isOpen())
				db = dbHelper.getWritableDatabase();
	
			iRet = db.delete(TABLE_STAT_AD, arrColAdStat[0] + "=" + id, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return iRet;
	}
	
	
	/**
	 * sTable is placed into the statement as given, so it should be one of the TABLE_ constants;
	 * returns the result of delete, or 0 if an exception is caught.
	 */
	public int deleteAll(String sTable)
	{
		int iRet = 0;
		try {
			if(!db.isOpen())
				db = dbHelper.getWritableDatabase();
			
			iRet = db.delete(sTable, "", null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return iRet;
	}
	
	public void dropTable()
	{
		if(!db.isOpen())
				db = dbHelper.getWritableDatabase();
		
		 try {
			 Log.e(TAG, "dropTable");
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}
	
	/**
	 * Non-static inner class, so it can read the outer instance's name, version and CREATE
	 * strings.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		/**
		 * Runs only when the database file does not exist yet, and creates all five tables in the
		 * current shape, including MGZID on STAT_BOOK.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			try{
				 
				 db.execSQL(STAT_BOOK_DB_CREATE);
				 db.execSQL(STAT_PAGE_DB_CREATE);
				 db.execSQL(STAT_TAG_DB_CREATE);
				 db.execSQL(STAT_BNR_DB_CREATE);
				 db.execSQL(STAT_AD_DB_CREATE);
				 
			} catch (Exception e) {
				 e.printStackTrace();
			}
		}
		
		
		/**
		 * Exactly one branch runs, and it takes the schema straight from oldVersion to 5. For
		 * example, old 3 adds MGZID and creates BNR and AD; old 4 creates only AD; below 3 creates
		 * all five tables. A version 6 step would have to be reachable from every branch.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			
			if(oldVersion < 3)
			{
				db.execSQL(STAT_BOOK_DB_CREATE);
				db.execSQL(STAT_PAGE_DB_CREATE);
				db.execSQL(STAT_TAG_DB_CREATE);
				db.execSQL(STAT_BNR_DB_CREATE);
				db.execSQL(STAT_AD_DB_CREATE);
			}
			else if(oldVersion < 4)
			{
				db.execSQL(ADD_COL_MGZID);			
				db.execSQL(STAT_BNR_DB_CREATE);
				db.execSQL(STAT_AD_DB_CREATE);
			}
			else if(oldVersion < 5)
			{
				db.execSQL(STAT_AD_DB_CREATE);
			}
			
		}
	}
}
