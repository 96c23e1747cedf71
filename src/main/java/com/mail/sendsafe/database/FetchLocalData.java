/*
 * Runs read queries against the local mail database and turns each result row into an Item. The
 * Item's attributes are the row's non-null column values, keyed by column name. The three variants
 * differ in grouping, ordering and cleanup: a plain query, one grouped by messagedate with an
 * optional descending sort, and an outbox query that always appends DESC. Each call opens the
 * database and reads every row, then returns a new Vector that also replaces the content field.
 */
package com.mail.sendsafe.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mail.sendsafe.common.Item;

import java.util.Vector;

public class FetchLocalData {
	private Vector<Item> content = null;
	private Database database = null;
	public FetchLocalData(Context context) {
		database = new Database(context,"sendsafe.db",2);
	}

	public Vector<Item> getContent(String table, String columns[],
			String where, String [] whereArgs) {

		content = new Vector<Item>();
		try {
			if (database == null)
				return content;

			// getWritableDatabase creates or upgrades the file through Database's callbacks when
			// needed.
			SQLiteDatabase sqlitedatabase = database.getWritableDatabase();

			Cursor cursor = sqlitedatabase.query(table, columns, where,
					whereArgs, null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					Item item = new Item("");
					String names[] = cursor.getColumnNames();
					int length = names.length;
					for (int i = 0; i < length; i++) {

						String columnName = names[i];
						String data;

						// The names come from this same cursor, so the lookup always finds them.
						// getString returns null for SQL NULL, which the check below drops, so an
						// absent attribute means the column was NULL.
						data = cursor.getString(cursor
								.getColumnIndexOrThrow(names[i]));

						if (data != null)
							item.setAttribute(columnName, data);
					}

					content.addElement(item);
				}
				// Closing happens only on the normal path. An exception skips it, and the catch
				// lets the method return the rows collected so far.
				cursor.close();
				sqlitedatabase.close();
			}
		} catch (Exception e) {

		}

		return content;
	}

	public Vector<Item> getContent(String table, String columns[],
			String where, String[] whereArgs, String orderby) {

		
		content = new Vector<Item>();
		SQLiteDatabase sqlitedatabase = null;
		Cursor cursor = null;
		try {

			if (database == null)
				return content;
			
			sqlitedatabase = database.getWritableDatabase();

			// Groups by messagedate, so rows sharing a date collapse into one row per date. With
			// orderby null there is no ORDER BY and the groups come in ascending messagedate order.
			cursor = sqlitedatabase.query(table, columns, where,
					whereArgs, "messagedate", null, (orderby == null ? null : orderby + " DESC"));

			if (cursor != null) {
				while (cursor.moveToNext()) {
					Item item = new Item("");
					String names[] = cursor.getColumnNames();
					int length = names.length;
					for (int i = 0; i < length; i++) {

						String columnName = names[i];
						String data;

						data = cursor.getString(cursor
								.getColumnIndexOrThrow(names[i]));

						if (data != null)
							item.setAttribute(columnName, data);
					}

					content.addElement(item);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			// The finally block closes the cursor and database whether or not the read failed, and
			// a failure still returns the partly filled vector.
			if (cursor != null)
				cursor.close();
			if (sqlitedatabase != null)
				sqlitedatabase.close();
		}

		return content;
	}

public Vector<Item> getContent_outbox(String table, String columns[],
			String where, String[] whereArgs, String orderby) {

		
		content = new Vector<Item>();
		SQLiteDatabase sqlitedatabase = null;
		Cursor cursor = null;
		try {

			if (database == null)
				return content;
			
			sqlitedatabase = database.getWritableDatabase();

			// A null orderby is concatenated as the text null, which gives the ORDER BY clause
			// "null DESC". OutBoxPhoneComponent passes null here.
			cursor = sqlitedatabase.query(table, columns, where,
					whereArgs, null, null, (orderby + " DESC"));

			if (cursor != null) {
				while (cursor.moveToNext()) {
					Item item = new Item("");
					String names[] = cursor.getColumnNames();
					int length = names.length;
					for (int i = 0; i < length; i++) {

						String columnName = names[i];
						String data;

						data = cursor.getString(cursor
								.getColumnIndexOrThrow(names[i]));

						if (data != null)
							item.setAttribute(columnName, data);
					}

					content.addElement(item);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (sqlitedatabase != null)
				sqlitedatabase.close();
		}

		return content;
	}
	
}
