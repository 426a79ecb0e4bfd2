/*
 * Builds a version-3 TAPZIN.db by hand, with older BOOKCASE and BOOKMARK tables and one bookmark
 * row, then opens it through TapzinDB and checks that the upgrade keeps the row and accepts new
 * inserts.
 */
package com.solletia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// 내 서재와 책갈피가 쓰는 TAPZIN.db
@RunWith(RobolectricTestRunner.class)
public class TapzinDBTest {

	@Test
	public void version3DatabaseIsUpgradedKeepingItsRows() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Opens the file at the app's database path before TapzinDB touches it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("TAPZIN.db"), null);
		old.execSQL("CREATE TABLE BOOKCASE (_ID INTEGER PRIMARY KEY AUTOINCREMENT, MGZID TEXT NOT NULL, MGZNM TEXT NOT NULL, "
				+ "MGZHO TEXT NOT NULL, BOOKID TEXT NOT NULL, PDF_PATH TEXT NOT NULL, CACHE_PATH TEXT NOT NULL);");
		old.execSQL("CREATE TABLE BOOKMARK (_ID INTEGER PRIMARY KEY AUTOINCREMENT, MGZID TEXT NOT NULL, MGZNM TEXT NOT NULL, "
				+ "MGZHO TEXT NOT NULL, BOOKID TEXT NOT NULL, PDF_PATH TEXT NOT NULL, CACHE_PATH TEXT NOT NULL, PAGENO INTEGER NOT NULL);");
		old.execSQL("INSERT INTO BOOKMARK (MGZID, MGZNM, MGZHO, BOOKID, PDF_PATH, CACHE_PATH, PAGENO) VALUES ('m01','탭진','1월호','b01','/p','/c',7)");
		// User version 3 marks the file as the old schema when TapzinDB opens it.
		old.setVersion(3);
		old.close();

		TapzinDB db = new TapzinDB(ctx).open();
		Cursor c = db.selectAll(TapzinDB.TABLE_BOOKMARK, "");
		assertTrue(c.moveToFirst());
		// The old row keeps PAGENO 7, and the key column that the old table lacked reads as an
		// empty string.
		assertEquals(7, c.getInt(TapzinDB.IDX_PAGENO));
		assertEquals("", c.getString(TapzinDB.IDX_RESKEY));
		c.close();
		// An insert into the upgraded BOOKMARK table returns a positive row id.
		assertTrue(db.insertBookMark("m01", "탭진", "2월호", "b02", "201602", "", "/p2", "/c2", 3, "", "", "") > 0);
		db.close();
	}
}
