/*
 * Wraps a SQLite database at schema version 3 that holds two tables. The messages table stores a
 * message id and extra text per row. The records table stores one prefix string per row. A single
 * lazily made instance backs every static helper. Each helper opens the writable database, catches
 * any exception, logs it, and returns null or false instead of throwing. Rows are listed in order
 * of one shared column, which is also the null-column argument for inserts, and are deleted by a
 * numeric id.
 */
package cn.jpush.android.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jpush.android.device.Logger;

public final class MessageDatabase extends SQLiteOpenHelper {
	
	private static final String strings[] = new String[] {
		/*    0 */ decode(""),
		/*    1 */ decode(""),
		/*    2 */ decode(""),
		/*    3 */ decode(""),
		/*    4 */ decode(""),
		/*    5 */ decode(""),
		/*    6 */ decode(""),
		/*    7 */ decode(""),
		/*    8 */ decode(""),
		/*    9 */ decode(""),
		/*   10 */ decode(""),
		/*   11 */ decode(""),
		/*   12 */ decode(""),
		/*   13 */ decode(""),
	};
	
	
	/**
	 * Created on first use and then reused; later calls ignore the context passed in.
	 */
	private static MessageDatabase instance = null;
	
	private MessageDatabase(Context context) {
		super(context, strings[13], null, 3);
	}
	
	private static MessageDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new MessageDatabase(context);
		}
		return instance;
	}
	
	public static Cursor queryMessages(Context context) {
		try {
			// Returns an open cursor that the caller must close, or null if the query throws.
			return getInstance(context).getWritableDatabase().query(strings[4], new String[] {
				strings[5], strings[8], strings[7]
			}, null, null, null, null, strings[5]);
		} catch (Exception e) {
			Logger.onNetworkError();
			return null;
		}
	}
	
	public static boolean deleteMessage(Context context, int messageId) {
		try {
			// The where clause is a stored prefix followed by the numeric id, so no selection args
			// are passed. Returns true only if at least one row was removed.
			int count = getInstance(context).getWritableDatabase().delete(strings[4], new StringBuilder(strings[0]).append(messageId).toString(), null);
			return count > 0;
		} catch (Exception e) {
			Logger.onNetworkError();
			return false;
		}
	}
	
	public static boolean insertRecord(Context context, String prefix) {
		try {
			SQLiteDatabase db = getInstance(context).getWritableDatabase();
			ContentValues row = new ContentValues();
			row.put(strings[6], prefix);
			// insert returns -1 on failure, so rowId > 0 means a row was added. The second
			// argument names the column SQLite may set to null when the values are empty.
			long rowId = db.insert(strings[1], strings[5], row);
			return rowId > 0;
		} catch (Exception e) {
			Logger.onNetworkError();
			return false;
		}
	}
	
	public static boolean insertMessage(Context context, String messageId, String extra) {
		try {
			SQLiteDatabase db = getInstance(context).getWritableDatabase();
			ContentValues row = new ContentValues();
			row.put(strings[7], messageId);
			row.put(strings[8], extra);
			long rowId = db.insert(strings[4], strings[5], row);
			return rowId > 0;
		} catch (Exception e) {
			Logger.onNetworkError();
			return false;
		}
	}
	
	public static Cursor queryRecords(Context context) {
		try {
			return getInstance(context).getWritableDatabase().query(strings[1], new String[] {
				strings[5], strings[6]
			}, null, null, null, null, strings[5]);
		} catch (Exception e) {
			Logger.onNetworkError();
			return null;
		}
	}
	
	public static boolean deleteRecord(Context context, int recordId) {
		try {
			int count = getInstance(context).getWritableDatabase().delete(strings[1], new StringBuilder(strings[0]).append(recordId).toString(), null);
			return count > 0;
		} catch (Exception e) {
			Logger.onNetworkError();
			return false;
		}
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
		Logger.onIdle();
		// Runs the two stored schema statements in this order; onUpgrade calls this again after
		// its own statements.
		db.execSQL(strings[3]);
		db.execSQL(strings[2]);
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		new StringBuilder(strings[12]).append(oldVersion).append(strings[11]).append(newVersion).toString();
		Logger.onRequestEmpty();
		// Every upgrade, whatever the old and new versions, runs the same two stored statements
		// and then onCreate. No per-version steps are taken.
		db.execSQL(strings[10]);
		db.execSQL(strings[9]);
		onCreate(db);
	}

	private static String decode(String str) {
		char[] cb = str.toCharArray();
		for (int i = 0, end = (cb.length == 1)?1:0; (end != 0)?true:(cb.length > i); ++i, end = 0) {
			char c = cb[i];
			int k = (i % 5);
			cb[i] =
				(char)(c ^ ((k == 0)? 117 :
				((k == 1)? 60 :
				((k == 2)? 52 :
				((k == 3)? 58 : 4)))));
		}
		return new String(cb).intern();
	}
}
