/*
 * Keeps the mail client's offline copy of inbox, folder and sent messages, their threads, folder
 * names, drafts, queued outbox messages and per-type sync markers in SQLite, and answers the
 * lookups the sync code needs from them. Each public method opens a writable connection from the
 * one Database helper built in the constructor, runs one insert, update, delete or query, and
 * closes that connection before returning. Rows are tied to the signed-in account through the
 * value AppPreferences holds under "email", written to an emailid, email or sessonemail column
 * depending on the table. All but two methods catch every Exception, print it and return a default
 * (null, 0, false or -1), so callers cannot tell a failure from an empty result. Many methods take
 * the table name as an argument, so the same code serves the inbox, folder and sent tables.
 */
package com.mail.sendsafe.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mail.sendsafe.common.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class App_Table {
	/**
	 * Built once in the constructor and shared by every method; each call asks it for a fresh
	 * writable connection and closes that connection itself, so no connection stays open between
	 * calls.
	 */
	private Database database = null;
	private Context context;
	private String enditime;

	/**
	 * Only builds the Database helper; no connection is opened until the first method call.
	 */
	public App_Table(Context context) {
		this.context = context;
		database = new Database(context);
	}

	/**
	 * Adds a MAILSEXIST-style marker row with checkemailstatus "Yes" for the current account,
	 * which getCheckSyncStatus and getCheckSyncStatusFolders later read back. rawId starts at 0,
	 * so the result is 0 when there is no helper or an exception is thrown before the insert, and
	 * -1 when SQLiteDatabase.insert itself reports an error.
	 */
	public long insertSyncDataEmail(String tableName, String type, String foldername) {
		long rawId = 0;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				ContentValues _lContentObj = new ContentValues();
				// Only the "folders" type records a foldername, so folder markers can be told
				// apart per folder while the other types hold one marker per type and account.
				if ("folders".equals(type)) {
					_lContentObj.put("type", type);
					_lContentObj.put("foldername", foldername);
					_lContentObj.put("checkemailstatus", "Yes");
				} else {
					_lContentObj.put("type", type);
					_lContentObj.put("checkemailstatus", "Yes");
				}
				// The account is stored in a column named email here, which is why
				// deletetUserDataReset, not deletetUserData, removes these rows.
				_lContentObj.put("email", AppPreferences.getInstance(context).getFromStore("email"));
				rawId = db.insert(tableName, null, _lContentObj);

				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rawId;
	}

	/**
	 * Copies one inbox message from a server JSON object into the given table. optString returns
	 * an empty string for any missing key, so absent fields are stored as "" rather than NULL. The
	 * result is the new row id from insert, or -1 when it fails.
	 */
	public long insertOfflineData(JSONObject obj, String tableName) {
		SQLiteDatabase db = null;
		try {
			if (database != null) {
				db = database.getWritableDatabase();
				ContentValues _lContentObj = new ContentValues();
				// The id is the current time in milliseconds, so two rows inserted within the same
				// millisecond receive the same id.
				_lContentObj.put("id", System.currentTimeMillis());
				_lContentObj.put("subject", obj.optString("subject"));
				_lContentObj.put("mfrom", obj.optString("from"));
				_lContentObj.put("mto", obj.optString("to"));
				_lContentObj.put("datetime", obj.optString("datetime"));
				_lContentObj.put("attachment", obj.optString("attachment"));
				_lContentObj.put("composeid", obj.optString("composeid"));
				_lContentObj.put("cc", obj.optString("cc"));
				_lContentObj.put("bcc", obj.optString("bcc"));
				_lContentObj.put("flag", obj.optString("flag"));
				_lContentObj.put("messagedate", obj.optString("messagedate"));
				_lContentObj.put("receiveddate", obj.optString("receiveddate"));
				_lContentObj.put("groupid", obj.optString("groupid"));
				_lContentObj.put("threads", obj.optString("threads"));
				// These three fixed markers are what the move and delete methods later test or
				// rewrite: type "inbox", trash "No" and folders "No" mark a plain inbox row.
				_lContentObj.put("type", "inbox");
				_lContentObj.put("trash", "No");
				_lContentObj.put("folders", "No");
				// The account comes from the stored "email" value, not from the JSON, so a row
				// always belongs to whoever is signed in when it is written.
				_lContentObj.put("emailid", AppPreferences.getInstance(context).getFromStore("email"));
				_lContentObj.put("mailcount", obj.optString("mailcount"));
				long rawId = db.insert(tableName, null, _lContentObj);

				return rawId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return -1;
	}

	/**
	 * Same column mapping as insertOfflineData, but the row is marked folders "Yes" and carries
	 * the given foldername, so folder messages live beside inbox rows and are told apart by these
	 * two columns.
	 */
	public long insertOfflineDataFolders(JSONObject obj, String tableName, String foldername) {
		SQLiteDatabase db = null;
		try {
			if (database != null) {
				db = database.getWritableDatabase();
				ContentValues _lContentObj = new ContentValues();
				_lContentObj.put("id", System.currentTimeMillis());
				_lContentObj.put("subject", obj.optString("subject"));
				_lContentObj.put("mfrom", obj.optString("from"));
				_lContentObj.put("mto", obj.optString("to"));
				_lContentObj.put("datetime", obj.optString("datetime"));
				_lContentObj.put("attachment", obj.optString("attachment"));
				_lContentObj.put("composeid", obj.optString("composeid"));
				_lContentObj.put("cc", obj.optString("cc"));
				_lContentObj.put("bcc", obj.optString("bcc"));
				_lContentObj.put("flag", obj.optString("flag"));
				_lContentObj.put("messagedate", obj.optString("messagedate"));
				_lContentObj.put("receiveddate", obj.optString("receiveddate"));
				_lContentObj.put("groupid", obj.optString("groupid"));
				_lContentObj.put("threads", obj.optString("threads"));
				_lContentObj.put("type", "inbox");
				_lContentObj.put("trash", "No");
				_lContentObj.put("folders", "Yes");
				_lContentObj.put("foldername", foldername);
				_lContentObj.put("emailid", AppPreferences.getInstance(context).getFromStore("email"));
				_lContentObj.put("mailcount", obj.optString("mailcount"));
				long rawId = db.insert(tableName, null, _lContentObj);

				return rawId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return -1;
	}

	/**
	 * Maps a sent message into the given table with type "sent"; unlike the inbox variants it
	 * writes no folders marker.
	 */
	public long insertOfflineDataSent(JSONObject obj, String tableName) {
		SQLiteDatabase db = null;
		try {
			if (database != null) {
				db = database.getWritableDatabase();
				ContentValues _lContentObj = new ContentValues();
				_lContentObj.put("id", System.currentTimeMillis());
				_lContentObj.put("subject", obj.optString("subject"));
				_lContentObj.put("mfrom", obj.optString("from"));
				_lContentObj.put("datetime", obj.optString("datetime"));
				_lContentObj.put("attachment", obj.optString("attachment"));
				_lContentObj.put("composeid", obj.optString("composeid"));
				_lContentObj.put("cc", obj.optString("cc"));
				_lContentObj.put("bcc", obj.optString("bcc"));
				_lContentObj.put("flag", obj.optString("flag"));
				_lContentObj.put("messagedate", obj.optString("messagedate"));
				_lContentObj.put("groupid", obj.optString("groupid"));
				_lContentObj.put("threads", obj.optString("threads"));
				// Sent rows have no receiveddate column written, and they carry msgread instead.
				_lContentObj.put("mto", obj.optString("to"));
				_lContentObj.put("type", "sent");
				_lContentObj.put("trash", "No");
				_lContentObj.put("emailid", AppPreferences.getInstance(context).getFromStore("email"));
				_lContentObj.put("mailcount", obj.optString("mailcount"));
				// msgread is taken from the JSON as text; getReadQuiryData later overwrites it
				// when a read state is reported.
				_lContentObj.put("msgread", obj.optString("msgread"));
				long rawId = db.insert(tableName, null, _lContentObj);

				return rawId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return -1;
	}

	/**
	 * Records one server folder (fid and name) for the current account; folderId looks the fid up
	 * again by name.
	 */
	public long insertOfflineFolderData(JSONObject obj, String tableName) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				ContentValues _lContentObj = new ContentValues();
				_lContentObj.put("emailid", AppPreferences.getInstance(context).getFromStore("email"));
				_lContentObj.put("foldername", obj.optString("foldername"));
				_lContentObj.put("fid", obj.optString("fid"));
				long rawId = db.insert(tableName, null, _lContentObj);

				Log.e("rawId:::", "" + rawId);
				db.close();
				return rawId;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Rewrites the folder row whose fid equals the fid argument with the fid and foldername from
	 * the JSON, so the stored fid becomes the JSON value even when it differs from the argument.
	 */
	public void updateFolderData(JSONObject obj, String tblName, String fid) {

		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();

				String _lWhereClause = "fid=?";
				ContentValues _lContentObj = new ContentValues();
				_lContentObj.put("emailid", AppPreferences.getInstance(context).getFromStore("email"));
				_lContentObj.put("fid", obj.optString("fid"));
				_lContentObj.put("foldername", obj.optString("foldername"));
				db.update(tblName, _lContentObj, _lWhereClause, new String[]{fid});
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks up a THREADS row by its messagedate text, which insertOfflineThreads fills from the
	 * JSON "timestamp" key, so the argument must be that same timestamp string.
	 */
	public String gruopIdsthreads(String _messagedate) {
		String Groupid = null;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String q2 = "SELECT groupid from THREADS where messagedate=?";
				Cursor mCur = db.rawQuery(q2, new String[]{_messagedate});
				if (mCur != null && mCur.getCount() > 0) {
					Groupid = null;
					// With several matches the loop keeps the groupid of the last row the cursor
					// returns; without ORDER BY that row order is not defined. No match leaves the
					// result null.
					while (mCur.moveToNext()) {
						String gid1 = mCur.getString(mCur.getColumnIndex("groupid"));
						Groupid = gid1;
					}
				}

				mCur.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Groupid;

	}

	/**
	 * Same lookup as gruopIdsthreads but against SENTTHREADS; the last matching row wins and null
	 * means no row has that messagedate.
	 */
	public String gruopIdsthreadsSent(String _messagedate) {
		String Groupid = null;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String q2 = "SELECT groupid from SENTTHREADS where messagedate=?";
				Cursor mCur = db.rawQuery(q2, new String[]{_messagedate});
				if (mCur != null && mCur.getCount() > 0) {
					Groupid = null;
					while (mCur.moveToNext()) {
						String gid1 = mCur.getString(mCur.getColumnIndex("groupid"));
						Groupid = gid1;
					}
				}

				mCur.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Groupid;

	}

	/**
	 * Returns the composeid instead of the groupid for the SENTTHREADS row with this messagedate,
	 * last matching row winning.
	 */
	public String SentthreadsCompId(String _messagedate) {
		String Groupid = null;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String q2 = "SELECT composeid from SENTTHREADS where messagedate=?";
				Cursor mCur = db.rawQuery(q2, new String[]{_messagedate});
				if (mCur != null && mCur.getCount() > 0) {
					Groupid = null;
					while (mCur.moveToNext()) {
						String gid1 = mCur.getString(mCur.getColumnIndex("composeid"));
						Groupid = gid1;
					}
				}

				mCur.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Groupid;

	}

	/**
	 * THREADS counterpart of SentthreadsCompId: composeid of the last row whose messagedate equals
	 * the argument, or null.
	 */
	public String threadsCompId(String _messagedate) {
		String Groupid = null;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String q2 = "SELECT composeid from THREADS where messagedate=?";
				Cursor mCur = db.rawQuery(q2, new String[]{_messagedate});
				if (mCur != null && mCur.getCount() > 0) {
					Groupid = null;
					while (mCur.moveToNext()) {
						String gid1 = mCur.getString(mCur.getColumnIndex("composeid"));
						Groupid = gid1;
					}
				}

				mCur.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Groupid;

	}

	/**
	 * Stores one message of an inbox thread. The JSON key "timestamp" becomes messagedate and
	 * "attachments" keeps its plural name, unlike the message-list rows, which use "attachment".
	 */
	public long insertOfflineThreads(JSONObject obj, String tableName) {
		SQLiteDatabase db = null;
		try {
			if (database != null) {
				db = database.getWritableDatabase();
				ContentValues _lContentObj = new ContentValues();
				_lContentObj.put("subject", obj.optString("subject"));
				_lContentObj.put("mfrom", obj.optString("from"));
				_lContentObj.put("mto", obj.optString("to"));
				_lContentObj.put("messagedate", obj.optString("timestamp"));
				_lContentObj.put("attachments", obj.optString("attachments"));
				_lContentObj.put("composeid", obj.optString("composeid"));
				_lContentObj.put("emailid", AppPreferences.getInstance(context).getFromStore("email"));
				_lContentObj.put("cc", obj.optString("cc"));
				_lContentObj.put("bcc", obj.optString("bcc"));
				_lContentObj.put("message", obj.optString("message"));
				_lContentObj.put("uname", obj.optString("uname"));
				_lContentObj.put("groupid", obj.optString("groupid"));
				_lContentObj.put("attachment_detail", obj.optString("attachment_detail"));
				long rawId = db.insert(tableName, null, _lContentObj);
				return rawId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return -1;
	}

	/**
	 * Folder-thread variant of insertOfflineThreads with the same mapping; the table argument
	 * decides where the row goes.
	 */
	public long insertOfflineThreadsFolder(JSONObject obj, String tableName) {
		SQLiteDatabase db = null;
		try {
			if (database != null) {
				db = database.getWritableDatabase();
				ContentValues _lContentObj = new ContentValues();
				_lContentObj.put("subject", obj.optString("subject"));
				_lContentObj.put("mfrom", obj.optString("from"));
				_lContentObj.put("mto", obj.optString("to"));
				_lContentObj.put("messagedate", obj.optString("timestamp"));
				_lContentObj.put("attachments", obj.optString("attachments"));
				_lContentObj.put("composeid", obj.optString("composeid"));
				_lContentObj.put("cc", obj.optString("cc"));
				_lContentObj.put("bcc", obj.optString("bcc"));
				_lContentObj.put("message", obj.optString("message"));
				_lContentObj.put("emailid", AppPreferences.getInstance(context).getFromStore("email"));
				_lContentObj.put("uname", obj.optString("uname"));
				_lContentObj.put("groupid", obj.optString("groupid"));
				_lContentObj.put("attachment_detail", obj.optString("attachment_detail"));
				long rawId = db.insert(tableName, null, _lContentObj);
				return rawId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return -1;
	}

	/**
	 * Sent-thread variant; besides the shared columns it stores the JSON "messageid" value in
	 * msgid.
	 */
	public long insertOfflinesentThreads(JSONObject obj, String tableName) {
		SQLiteDatabase db = null;
		try {
			if (database != null) {
				db = database.getWritableDatabase();
				ContentValues _lContentObj = new ContentValues();
				_lContentObj.put("subject", obj.optString("subject"));
				_lContentObj.put("mfrom", obj.optString("from"));
				_lContentObj.put("mto", obj.optString("to"));
				_lContentObj.put("messagedate", obj.optString("timestamp"));
				_lContentObj.put("attachments", obj.optString("attachments"));
				_lContentObj.put("composeid", obj.optString("composeid"));
				_lContentObj.put("cc", obj.optString("cc"));
				_lContentObj.put("bcc", obj.optString("bcc"));
				_lContentObj.put("message", obj.optString("message"));
				_lContentObj.put("uname", obj.optString("uname"));
				_lContentObj.put("groupid", obj.optString("groupid"));
				_lContentObj.put("emailid", AppPreferences.getInstance(context).getFromStore("email"));
				_lContentObj.put("msgid", obj.optString("messageid"));
				_lContentObj.put("attachment_detail", obj.optString("attachment_detail"));
				long rawId = db.insert(tableName, null, _lContentObj);
				return rawId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return -1;
	}

	/**
	 * Copies a server draft field by field, using the JSON key names as column names unchanged.
	 * The result is the new row id, or -1 when the insert fails or an exception is caught.
	 */
	public long insertOfflineDraftData(JSONObject obj, String tableName) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				ContentValues _lContentObj = new ContentValues();
				_lContentObj.put("draftid", obj.optString("draftid"));
				_lContentObj.put("memberid", obj.optString("memberid"));
				_lContentObj.put("sessid", obj.optString("sessid"));
				_lContentObj.put("frommsg", obj.optString("frommsg"));
				_lContentObj.put("tomsg", obj.optString("tomsg"));
				_lContentObj.put("cc", obj.optString("cc"));
				_lContentObj.put("bcc", obj.optString("bcc"));
				_lContentObj.put("message", obj.optString("message"));
				_lContentObj.put("subject", obj.optString("subject"));
				_lContentObj.put("readonly", obj.optString("readonly"));
				_lContentObj.put("readcounter", obj.optString("readcounter"));
				_lContentObj.put("showtime", obj.optString("showtime"));
				_lContentObj.put("autodelete", obj.optString("autodelete"));
				_lContentObj.put("pin", obj.optString("pin"));
				_lContentObj.put("validuntil", obj.optString("validuntil"));
				_lContentObj.put("reply", obj.optString("reply"));
				_lContentObj.put("trash", obj.optString("trash"));
				_lContentObj.put("datetime", obj.optString("datetime"));
				_lContentObj.put("draftattachment_details", obj.optString("draftattachment_details"));
				_lContentObj.put("draftattachment", obj.optString("draftattachment"));
				String whereClause = "draftid=" + obj.optString("draftid");
				long rawId = db.insert(tableName, null, _lContentObj);
				Log.e("rawId:::", "" + rawId);
				db.close();
				return rawId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;

	}

	/**
	 * Saves a locally composed draft as one JSON text blob keyed by the caller's draft number. The
	 * new row id is also written to the preference "draftcount", so after a failed insert that
	 * preference holds "-1".
	 */
	public long insertDraftData(String _lJsonObj, String _tblName, int drafts, long _messagedate) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				ContentValues _lContentObj = new ContentValues();
				_lContentObj.put("draftid", drafts);
				_lContentObj.put("draftdata", _lJsonObj);
				_lContentObj.put("messagedate", _messagedate);
				_lContentObj.put("sessonemail", AppPreferences.getInstance(context).getFromStore("email"));

				long rawId = db.insert(_tblName, null, _lContentObj);

				Log.e("rawId:::", "" + rawId);
				AppPreferences.getInstance(context).addToStore("draftcount", String.valueOf(rawId));
				db.close();

				return rawId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Replaces the blob, messagedate and account of the draft row(s) with this draftid. The update
	 * count is discarded and the result is -1 on every path that returns.
	 */
	public long updateDraftData(String _lJsonObj, String _tblName, int drafts, long _messagedate) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();

				// The integer is placed inside quotes in the SQL text, so draft 7 gives the clause
				// draftid = '7'.
				String _lWhereClause = "draftid = '" + drafts + "'";
				ContentValues _lContentObj = new ContentValues();

				_lContentObj.put("draftid", drafts);
				_lContentObj.put("draftdata", _lJsonObj);
				_lContentObj.put("messagedate", _messagedate);
				_lContentObj.put("sessonemail", AppPreferences.getInstance(context).getFromStore("email"));

				db.update(_tblName, _lContentObj, _lWhereClause, null);

				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;

	}

	/**
	 * Queues a message for sending: its id, its serialized data and the account's email.
	 * getOutboxMail hands queued rows back in insertion order and removeOutboxData removes them by
	 * messageid.
	 */
	public long insertOutboxData(int _lMsgId, String _lJsonObj) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				ContentValues _lContentObj = new ContentValues();

				_lContentObj.put("messageid", _lMsgId);
				_lContentObj.put("messagedata", _lJsonObj);
				_lContentObj.put("email", AppPreferences.getInstance(context).getFromStore("email"));

				long rawId = db.insert("OUTBOXMSGS", null, _lContentObj);

				Log.e("rawId:::", "" + rawId);
				db.close();

				return rawId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Returns the next queued outbox message as {messageid, messagedata}, or null when the queue
	 * is empty or the query fails.
	 */
	public JSONObject getOutboxMail() {
		JSONObject obj = null;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				// Lowest ROWID first gives first-in, first-out sending; this query does not filter
				// by account, unlike getOutBoxCount.
				String sql = "SELECT * FROM OUTBOXMSGS ORDER BY ROWID ASC LIMIT 1";
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					// LIMIT 1 means the loop body runs at most once, so a new JSONObject is only
					// created when a row exists.
					while (cursor.moveToNext()) {
						obj = new JSONObject();
						obj.put("messageid", cursor.getInt(cursor.getColumnIndex("messageid")));
						obj.put("messagedata", cursor.getString(cursor.getColumnIndex("messagedata")));
					}
					cursor.close();
				}
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Number of queued outbox rows for the current account as text, such as "3"; a COUNT query
	 * always yields one row, so an empty queue gives "0" rather than null.
	 */
	public String getOutBoxCount() {
		String count = null;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String sql = "SELECT Count(*) FROM OUTBOXMSGS where email=?";
				Cursor cursor = db.rawQuery(sql,
						new String[]{String.valueOf(AppPreferences.getInstance(context).getFromStore("email"))});
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					count = cursor.getString(0);
				}
				cursor.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Deletes the MESSAGES rows whose email column equals the given address; the number of deleted
	 * rows is not passed back.
	 */
	public void removeAccountData(String email) {

		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();

				String whereClause = "email = ?";
				int affected = db.delete("MESSAGES", whereClause, new String[]{email});
				if (affected > 0)
					;

				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the outbox row(s) for one message id, normally after getOutboxMail's entry has been
	 * sent.
	 */
	public void removeOutboxData(int _lMsgId) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();

				String whereClause = "messageid = '" + _lMsgId + "'";
				int affected = db.delete("OUTBOXMSGS", whereClause, null);
				if (affected > 0)
					;

				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the DRAFT row(s) with this draftid, written into the clause as a quoted number in
	 * the same way as updateDraftData.
	 */
	public void removeDraftData(int _lMsgId) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();

				String whereClause = "draftid = '" + _lMsgId + "'";
				int affected = db.delete("DRAFT", whereClause, null);
				if (affected > 0)
					;

				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts THREADS rows sharing a groupid, so a thread of four messages gives 4; an unknown
	 * groupid gives 0.
	 */
	public int getCountView(String groupId) {
		int Count = 0;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String q2 = "SELECT COUNT(*) from THREADS where groupid=?";
				Cursor mCur = db.rawQuery(q2, new String[]{groupId});
				if (mCur != null && mCur.getCount() > 0) {
					mCur.moveToFirst();
					Count = mCur.getInt(0);
				}
				mCur.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Count;
	}

	/**
	 * Counts MESSAGESINBOX rows whose flag is exactly 'unread', for every account in the table,
	 * since no emailid filter is applied.
	 */
	public int getUnrad() {
		int Count = 0;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String q2 = "SELECT COUNT(*) FROM MESSAGESINBOX where flag='unread'";
				Cursor mCur = db.rawQuery(q2, null);
				if (mCur != null && mCur.getCount() > 0) {
					mCur.moveToFirst();
					Count = mCur.getInt(0);
				}
				mCur.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Count;
	}

	/**
	 * Marks every row with this composeid as read and stores the given msgread value. Writing
	 * composeid back with the value it was matched on leaves that key unchanged.
	 */
	public void getReadQuiryData(String _tblName, String compose, String msgRead) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();

				String _lWhereClause = "composeid=?";
				ContentValues _lContentObj = new ContentValues();

				_lContentObj.put("flag", "read");
				_lContentObj.put("composeid", compose);
				_lContentObj.put("msgread", msgRead);

				db.update(_tblName, _lContentObj, _lWhereClause, new String[]{compose});

				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the rows with this composeid as read and also sets their type to the given value, so
	 * one call can both record the read and move the row between lists.
	 */
	public void getReadQuirySent(String _tblName, String compose, String type) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();

				String _lWhereClause = "composeid=?";
				ContentValues _lContentObj = new ContentValues();

				_lContentObj.put("flag", "read");
				_lContentObj.put("type", type);
				_lContentObj.put("composeid", compose);

				db.update(_tblName, _lContentObj, _lWhereClause, new String[]{compose});

				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the mailcount text of the first MESSAGESINBOX row with this composeid, or null when
	 * none exists. updatemailcount is the method that raises it.
	 */
	public String getCountValue(String compose) {
		String Count = null;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String q2 = "SELECT mailcount from MESSAGESINBOX where composeid=?";
				Cursor mCur = db.rawQuery(q2, new String[]{compose});
				if (mCur != null && mCur.getCount() > 0) {
					mCur.moveToFirst();

					String gid1 = mCur.getString(mCur.getColumnIndex("mailcount"));
					Count = gid1;

				}
				mCur.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Count;
	}

	/**
	 * Sets flag to "read" on the rows with this composeid in the given table; composeid is
	 * rewritten with its own value.
	 */
	public void getReadQuiry(String _tblName, String compose) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();

				String _lWhereClause = "composeid=?";
				ContentValues _lContentObj = new ContentValues();

				_lContentObj.put("flag", "read");
				_lContentObj.put("composeid", compose);

				db.update(_tblName, _lContentObj, _lWhereClause, new String[]{compose});

				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Oldest inbox messagedate stored for the current account, used as the lower edge of what has
	 * been synced.
	 */
	public int getendtime(){
		try {
			if (database != null) {
				String sql = "select MIN(messagedate) from MESSAGESINBOX where type='inbox'"
						+" and emailid=?";
				SQLiteDatabase db = database.getWritableDatabase();
				try {
				    // longForQuery returns the first column of the single result row as a long.
				    long mid = DatabaseUtils.longForQuery(db, sql,
				    		new String[]{String.valueOf(AppPreferences.getInstance(context).getFromStore("email"))});
				    // The cast keeps only the low 32 bits, so the result is exact only while the
				    // stored value is at most 2,147,483,647; a seconds timestamp such as
				    // 1,600,000,000 passes unchanged.
				    return (int) mid;
				} finally {
				    // The finally block closes the connection even when the query throws, before
				    // control reaches the outer catch.
				    db.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the query or the cast path throws, or when there is no database
		// helper; the value then comes from the enditime field, or 0 when it is unset.
		return enditime != null ? Integer.parseInt(enditime) : 0;
	}
	
	/**
	 * Folder counterpart of getendtime, but it takes MIN over receiveddate rather than messagedate
	 * in MESSAGESFOLDER, with the same int cast and enditime fallback.
	 */
	public int getendtimefolders(){
		try {
			if (database != null) {
				String sql = "select MIN(receiveddate) from MESSAGESFOLDER where type='inbox'"
						+" and emailid=?";
				
				SQLiteDatabase db = database.getWritableDatabase();
				try {
				    long mid = DatabaseUtils.longForQuery(db, sql,
				    		new String[]{String.valueOf(AppPreferences.getInstance(context).getFromStore("email"))});
				    return (int) mid;
				} finally {
				    db.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enditime != null ? Integer.parseInt(enditime) : 0;
	}
	
	/**
	 * Oldest messagedate among the current account's sent rows in MESSAGESSENT, with the same int
	 * cast and enditime fallback as getendtime.
	 */
	public int getendtimesent(){
		try {
			if (database != null) {
				// The clause reads type='sent'and with no space, which SQLite still parses because
				// the closing quote ends the literal before the keyword.
				String sql = "select MIN(messagedate) from MESSAGESSENT where type='sent'"
						+"and emailid=?";
				SQLiteDatabase db = database.getWritableDatabase();
				try {
				    long mid = DatabaseUtils.longForQuery(db, sql,
				    		new String[]{String.valueOf(AppPreferences.getInstance(context).getFromStore("email"))});
				    return (int) mid;
				} finally {
				    db.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enditime != null ? Integer.parseInt(enditime) : 0;
	}
	
	/**
	 * Newest receiveddate for the given type and account in the named table, the upper edge of
	 * what has been synced. The table name is placed in the SQL text and the type and account are
	 * bound; any exception gives 0.
	 */
	public int getStartTime(String MESSAGESINBOX, String type) {
		try {
			if (database != null) {
				String sql = "select MAX(receiveddate) from "+MESSAGESINBOX+" where type=?"
				+" and emailid=?";
				SQLiteDatabase db = database.getWritableDatabase();
				try {
				    long mid = DatabaseUtils.longForQuery(db, sql, new String[]{type,
				    		String.valueOf(AppPreferences.getInstance(context).getFromStore("email"))});
				    return (int) mid;
				} finally {
				    db.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Newest messagedate among the current account's sent rows, cast to int; any exception gives
	 * 0.
	 */
	public int getSentStartTime() {
		try {
			if (database != null) {
				String sql = "select MAX(messagedate) from MESSAGESSENT where type='sent'"
				+ " and emailid=?";
				SQLiteDatabase db = database.getWritableDatabase();
				try {
				    long mid = DatabaseUtils.longForQuery(db, sql,
				    		new String[]{String.valueOf(AppPreferences.getInstance(context).getFromStore("email"))});
				    return (int) mid;
				} finally {
				    db.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Overwrites every row of the named table in this thread (groupid) with the newest message's
	 * fields, keeping one summary row per thread and assigning a fresh millisecond id. Rows are
	 * set back to type inbox and trash No and given the foldername; if no row has that groupid
	 * nothing changes, so callers insert instead.
	 */
	public void updateInboxMailsFolder(String MESSAGESINBOX, String groupid, JSONObject obj, String foldername) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();

				String whereClause = "groupid=?";
				ContentValues _lContentObj = new ContentValues();
				_lContentObj.put("id", System.currentTimeMillis());
				_lContentObj.put("subject", obj.optString("subject"));
				_lContentObj.put("mfrom", obj.optString("from"));
				_lContentObj.put("mto", obj.optString("to"));
				_lContentObj.put("datetime", obj.optString("datetime"));
				_lContentObj.put("attachment", obj.optString("attachment"));
				_lContentObj.put("composeid", obj.optString("composeid"));
				_lContentObj.put("cc", obj.optString("cc"));
				_lContentObj.put("bcc", obj.optString("bcc"));
				_lContentObj.put("flag", obj.optString("flag"));
				_lContentObj.put("messagedate", obj.optString("messagedate"));
				_lContentObj.put("groupid", obj.optString("groupid"));
				_lContentObj.put("threads", obj.optString("threads"));
				_lContentObj.put("type", "inbox");
				_lContentObj.put("trash", "No");
				_lContentObj.put("foldername", foldername);
				_lContentObj.put("mailcount", obj.optString("mailcount"));

				// The row is matched on the groupid argument while the groupid column is rewritten
				// from the JSON, so a differing JSON value moves the row to another thread key.
				db.update(MESSAGESINBOX, _lContentObj, whereClause, new String[]{groupid});
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same thread-summary rewrite as updateInboxMailsFolder without touching foldername or
	 * folders, so a row's folder placement is kept.
	 */
	public void updateInboxMails(String MESSAGESINBOX, String groupid, JSONObject obj) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();

				String whereClause = "groupid=?";
				ContentValues _lContentObj = new ContentValues();
				_lContentObj.put("id", System.currentTimeMillis());
				_lContentObj.put("subject", obj.optString("subject"));
				_lContentObj.put("mfrom", obj.optString("from"));
				_lContentObj.put("mto", obj.optString("to"));
				_lContentObj.put("datetime", obj.optString("datetime"));
				_lContentObj.put("attachment", obj.optString("attachment"));
				_lContentObj.put("composeid", obj.optString("composeid"));
				_lContentObj.put("cc", obj.optString("cc"));
				_lContentObj.put("bcc", obj.optString("bcc"));
				_lContentObj.put("flag", obj.optString("flag"));
				_lContentObj.put("messagedate", obj.optString("messagedate"));
				_lContentObj.put("groupid", obj.optString("groupid"));
				_lContentObj.put("threads", obj.optString("threads"));
				_lContentObj.put("type", "inbox");
				_lContentObj.put("trash", "No");
				_lContentObj.put("mailcount", obj.optString("mailcount"));

				db.update(MESSAGESINBOX, _lContentObj, whereClause, new String[]{groupid});
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sent-list counterpart: rewrites all rows of the thread with the newest fields, forces type
	 * "sent" and trash "No" and also refreshes msgread.
	 */
	public void updateSentMails(String MESSAGESSENT, String groupid, JSONObject obj) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();

				String whereClause = "groupid=?";
				ContentValues _lContentObj = new ContentValues();
				_lContentObj.put("id", System.currentTimeMillis());
				_lContentObj.put("subject", obj.optString("subject"));
				_lContentObj.put("mfrom", obj.optString("from"));
				_lContentObj.put("mto", obj.optString("to"));
				_lContentObj.put("datetime", obj.optString("datetime"));
				_lContentObj.put("attachment", obj.optString("attachment"));
				_lContentObj.put("composeid", obj.optString("composeid"));
				_lContentObj.put("cc", obj.optString("cc"));
				_lContentObj.put("bcc", obj.optString("bcc"));
				_lContentObj.put("flag", obj.optString("flag"));
				_lContentObj.put("messagedate", obj.optString("messagedate"));
				_lContentObj.put("groupid", obj.optString("groupid"));
				_lContentObj.put("threads", obj.optString("threads"));
				_lContentObj.put("type", "sent");
				_lContentObj.put("trash", "No");
				_lContentObj.put("mailcount", obj.optString("mailcount"));
				_lContentObj.put("msgread", obj.optString("msgread"));

				db.update(MESSAGESSENT, _lContentObj, whereClause, new String[]{groupid});
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Adds one to the mailcount of the inbox rows with this composeid, starting from the value the
	 * caller read, typically through getCountValue.
	 */
	public void updatemailcount(String composeid, String _mailcount) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();

				String whereClause = "composeid=?";

				// A non-numeric or empty count makes parseInt throw NumberFormatException, which
				// the catch below swallows, so the row keeps its old count.
				int mailcount = Integer.parseInt(_mailcount);
				ContentValues _lContentObj = new ContentValues();

				// The new count is computed from the argument, not from the row: passing "4"
				// stores 5 whatever the column held.
				_lContentObj.put("mailcount", mailcount + 1);

				db.update("MESSAGESINBOX", _lContentObj, whereClause, new String[]{composeid});

				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Today's date as day, English month abbreviation and four-digit year joined by hyphens, taken
	 * from new Date() in the default time zone.
	 */
	public String getDate() {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		String currentDate = dateFormat.format(date);
		return currentDate;
	}

	/**
	 * Current wall-clock time in 12-hour form with an English AM/PM marker, such as "9:05 PM".
	 */
	public String getSystemTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
		String currentDateTimeString = sdf.format(new Date());
		return currentDateTimeString;
	}

	/**
	 * Returns the groupid of the inbox row with the newest messagedate over the whole table and
	 * all accounts.
	 */
	public String gruopIds() {
		String Groupid = null;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				// This relies on SQLite's rule that a bare column next to MAX() takes its value
				// from the row holding the maximum. With no GROUP BY the query always returns one
				// row, so an empty table gives a null groupid rather than no row.
				String q2 = "SELECT groupid,MAX(messagedate)from MESSAGESINBOX";
				Cursor mCur = db.rawQuery(q2, null);
				if (mCur != null && mCur.getCount() > 0) {
					mCur.moveToFirst();
					String gid1 = mCur.getString(mCur.getColumnIndex("groupid"));
					Groupid = gid1;
				}
				mCur.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Groupid;

	}

	/**
	 * MESSAGESFOLDER version of gruopIds: groupid of the row with the largest messagedate, or null
	 * when the table is empty.
	 */
	public String gruopIdsFolder() {
		String Groupid = null;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String q2 = "SELECT groupid,MAX(messagedate)from MESSAGESFOLDER";
				Cursor mCur = db.rawQuery(q2, null);
				if (mCur != null && mCur.getCount() > 0) {
					mCur.moveToFirst();
					String gid1 = mCur.getString(mCur.getColumnIndex("groupid"));
					Groupid = gid1;
				}
				mCur.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Groupid;

	}

	/**
	 * MESSAGESSENT version of gruopIds: groupid of the sent row with the largest messagedate, or
	 * null for an empty table.
	 */
	public String gruopIdsSent() {
		String Groupid = null;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String q2 = "SELECT groupid,MAX(messagedate)from MESSAGESSENT";
				Cursor mCur = db.rawQuery(q2, null);
				if (mCur != null && mCur.getCount() > 0) {
					mCur.moveToFirst();
					String gid1 = mCur.getString(mCur.getColumnIndex("groupid"));
					Groupid = gid1;
				}
				mCur.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Groupid;

	}

	/**
	 * Returns the groupid of the first sent row with this composeid; a null result means the sent
	 * message is not stored yet.
	 */
	public String gruopIdsSentExist(String composeid) {
		String Groupid = null;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String q2 = "SELECT groupid from MESSAGESSENT where composeid=?";
				Cursor mCur = db.rawQuery(q2, new String[]{composeid});
				if (mCur != null && mCur.getCount() > 0) {
					mCur.moveToFirst();

					String gid1 = mCur.getString(mCur.getColumnIndex("groupid"));
					Groupid = gid1;

				}
				mCur.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Groupid;

	}

	/**
	 * Returns the first column of the first DRAFT row whose draftid matches, or null when there is
	 * none; which value that is depends on the DRAFT table's column order.
	 */
	public String getDraftId(String Draftid) {
		String draft = null;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String sql = "SELECT * FROM DRAFT where draftid=?";
				Cursor cursor = db.rawQuery(sql, new String[]{Draftid});
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					draft = cursor.getString(0);
				}
				cursor.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return draft;
	}

	/**
	 * Number of stored drafts for the current account as text, matched on the sessonemail column
	 * that insertDraftData fills.
	 */
	public String getDraftCount() {
		String count = null;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String sql = "SELECT Count(*) FROM DRAFT where sessonemail=?";
				Cursor cursor = db.rawQuery(sql,
						new String[]{String.valueOf(AppPreferences.getInstance(context).getFromStore("email"))});
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					count = cursor.getString(0);
				}
				cursor.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Reports whether THREADS already holds any row for this groupid, so callers can choose
	 * between the insert and update thread methods.
	 */
	public boolean isRecordExits(String gruopid) {
		boolean status = false;
		Cursor cursor = null;
		SQLiteDatabase db;
		try {
			if (database != null) {
				db = database.getWritableDatabase();
				cursor = db.query("THREADS", null, "groupid=?", new String[]{gruopid}, null, null, null);
				// moveToFirst is false exactly when the cursor is empty, so reaching the else
				// branch already means at least one match.
				if (!cursor.moveToFirst()) {
					status = false;
				} else {
					if (cursor != null && !cursor.isClosed()) {
						if (cursor.getCount() > 0) {
							status = true;
						} else
							status = false;
						cursor.close();
					} else
						status = false;

					db.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}
		return status;
	}

	/**
	 * Reports whether PAGES already has a row with this endtimestamp.
	 */
	public boolean isRecord(String endtime) {
		boolean status = false;
		Cursor cursor = null;
		SQLiteDatabase db;
		try {
			if (database != null) {
				db = database.getWritableDatabase();
				cursor = db.query("PAGES", null, "endtimestamp=?", new String[]{String.valueOf(endtime)}, null, null,
						null);
				if (cursor != null && !cursor.isClosed()) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						status = true;
					} else
						status = false;
					cursor.close();
				} else
					status = false;

				db.close();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return status;
	}

	/**
	 * Returns the draftid of the draft with the largest messagedate across all accounts, or null
	 * when DRAFT is empty.
	 */
	public String getTimeDraft() {
		String messagedate = null;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String _sqlQuery = "select draftid from DRAFT order by messagedate desc";
				Cursor cursor = db.rawQuery(_sqlQuery, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					messagedate = cursor.getString(0);
				}
				cursor.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return messagedate;
	}

	/**
	 * Reads the checkemailstatus marker that insertSyncDataEmail writes for this type and the
	 * current account. A null result means no marker row exists yet, which is how a first sync can
	 * be told apart from a later one.
	 */
	public String getCheckSyncStatus(String type) {
		String Syncstatus = null;
		try {
			if (database != null) {

				SQLiteDatabase db = database.getWritableDatabase();
				String sql = "SELECT checkemailstatus from MAILSEXIST where type=? and "
						+ "email=?";
				Cursor cursor = db.rawQuery(sql, new String[]{type,
						String.valueOf(AppPreferences.getInstance(context).getFromStore("email"))});
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();

					String name = cursor.getString(cursor.getColumnIndex("checkemailstatus"));
					Syncstatus = name;
				}
				cursor.close();
				db.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Syncstatus;
	}

	/**
	 * Folder form of getCheckSyncStatus: the marker must also match the folder name, because
	 * insertSyncDataEmail records one per folder for the "folders" type.
	 */
	public String getCheckSyncStatusFolders(String type, String foldername) {
		String Syncstatus = null;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String sql = "SELECT checkemailstatus from MAILSEXIST where type=? and "
						+ "email=? and "
						+ "foldername=?";
				Cursor cursor = db.rawQuery(sql, new String[]{type,
						String.valueOf(AppPreferences.getInstance(context).getFromStore("email")), foldername});
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();

					String name = cursor.getString(cursor.getColumnIndex("checkemailstatus"));
					Syncstatus = name;
				}
				cursor.close();
				db.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Syncstatus;
	}

	/**
	 * Returns the fid stored for a folder name in the given table, or null when no folder has that
	 * name.
	 */
	public String folderId(String tblName, String foldername) {
		String fid = null;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				// Takes the first fid when names repeat.
				String sql = "SELECT fid from " + tblName + " where foldername=?";
				Cursor cursor = db.rawQuery(sql, new String[]{foldername});
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					fid = cursor.getString(cursor.getColumnIndex("fid"));
				}
				cursor.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fid;
	}

	/**
	 * Deletes every row of the given table that has this composeid.
	 */
	public void sentmessagedelete(String tblName, String composeid) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String whereClause = "composeid=?";
				db.delete(tblName, whereClause, new String[]{composeid});
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the rows with this composeid to trash by setting both type "trash" and trash "Yes";
	 * getTrashtoInbox reverses it.
	 */
	public void getInboxtoTrash(String MESSAGESINBOX, String composeid) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String whereClause = "composeid=?";
				ContentValues _lContentObj = new ContentValues();

				_lContentObj.put("trash", "Yes");
				_lContentObj.put("type", "trash");
				db.update(MESSAGESINBOX, _lContentObj, whereClause, new String[]{composeid});
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getTrashtoInbox(String MESSAGESINBOX, String composeid, String foldername, String folder) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String whereClause = "composeid=?";
				ContentValues _lContentObj = new ContentValues();
				// folder "0" restores an inbox-table row to inbox, and "1" restores any row to
				// sent. For any other value the row is marked as type folders with folders "Yes".
				// foldername is not read.
				if (MESSAGESINBOX.equalsIgnoreCase("MESSAGESINBOX") && "0".equals(folder)) {
					_lContentObj.put("type", "inbox");
					_lContentObj.put("trash", "No");
				} else if ("1".equals(folder)) {
					_lContentObj.put("type", "sent");
					_lContentObj.put("trash", "No");
				} else {
					_lContentObj.put("type", "folders");
					_lContentObj.put("trash", "No");
					_lContentObj.put("folders", "Yes");
				}

				db.update(MESSAGESINBOX, _lContentObj, whereClause, new String[]{composeid});
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both branches set type inbox and trash No; folders becomes "Yes" only when the table is
	 * MESSAGESINBOX (ignoring case) and foldername is exactly "inbox", otherwise "No".
	 */
	public void getInboxtoFolder(String MESSAGESINBOX, String composeid, String foldername) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String whereClause = "composeid=?";
				ContentValues _lContentObj = new ContentValues();
				if (MESSAGESINBOX.equalsIgnoreCase("MESSAGESINBOX") && "inbox".equals(foldername)) {
					_lContentObj.put("type", "inbox");
					_lContentObj.put("trash", "No");
					_lContentObj.put("folders", "Yes");
				} else {
					_lContentObj.put("type", "inbox");
					_lContentObj.put("trash", "No");
					_lContentObj.put("folders", "No");
				}
				db.update(MESSAGESINBOX, _lContentObj, whereClause, new String[]{composeid});
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the folder copy of the message (matched on both composeid and foldername) instead of
	 * updating it, so the message remains only wherever another row holds it.
	 */
	public void getFoldertoInbox(String MESSAGESINBOX, String composeid, String foldername) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String whereClause = "composeid=? and foldername=?";
				db.delete(MESSAGESINBOX, whereClause, new String[]{composeid, foldername});
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks only the copy in the named folder as trashed; type is left unchanged.
	 */
	public void getFoldertoTrash(String MESSAGESINBOX, String composeid, String foldername) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();

				String whereClause = "composeid=? and foldername=?";

				ContentValues _lContentObj = new ContentValues();

				_lContentObj.put("trash", "Yes");
				// foldername is written with the same value the clause matched on, so it does not
				// change.
				_lContentObj.put("foldername", foldername);

				db.update(MESSAGESINBOX, _lContentObj, whereClause, new String[]{composeid, foldername});

				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every row of the table whose emailid is this address; it suits the message, thread
	 * and folder tables, which store the account in emailid.
	 */
	public void deletetUserData(String email, String tblName) {

		try {
			if (database != null) {
				String whereClause = "emailid=?";

				SQLiteDatabase db = database.getWritableDatabase();

				db.delete(tblName, whereClause, new String[]{email});

				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes only the sent rows of one thread, leaving rows of other types with the same groupid.
	 */
	public void deletethreadssent(String groupid, String tblName) {

		try {
			if (database != null) {
				String whereClause = "groupid=? and type='sent'";

				SQLiteDatabase db = database.getWritableDatabase();

				db.delete(tblName, whereClause, new String[]{groupid});

				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same as deletetUserData but matches the email column, which the sync-marker and outbox rows
	 * use for the account.
	 */
	public void deletetUserDataReset(String email, String tblName) {

		try {
			if (database != null) {
				String whereClause = "email=?";

				SQLiteDatabase db = database.getWritableDatabase();

				db.delete(tblName, whereClause, new String[]{email});

				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Permanently deletes the trashed rows with this composeid. There is no try/catch here, so a
	 * database error reaches the caller.
	 */
	public void deleteTime(String tblName, String composeid) {
		if (database != null) {
			String whereClause = "composeid=? and type='trash'";

			SQLiteDatabase db = database.getWritableDatabase();

			db.delete(tblName, whereClause, new String[]{composeid});

			db.close();
		}
	}

	/**
	 * Deletes the rows with this composeid still typed inbox; like deleteTime it lets exceptions
	 * propagate.
	 */
	public void delTrashtoInbox(String tblName, String composeid) {
		if (database != null) {
			String whereClause = "composeid=? and type='inbox'";

			SQLiteDatabase db = database.getWritableDatabase();

			db.delete(tblName, whereClause, new String[]{composeid});

			db.close();
		}
	}

	/**
	 * Deletes every row with this composeid from the named table, whatever its type or trash
	 * marker.
	 */
	public void removeFromTrash(String MESSAGESINBOX, String composeid) {
		try {
			if (database != null) {
				String whereClause = "composeid=?";

				SQLiteDatabase db = database.getWritableDatabase();
				db.delete(MESSAGESINBOX, whereClause, new String[]{composeid});
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the rows with this composeid whose type equals the folder argument, so passing
	 * "trash" removes only the trashed copy.
	 */
	public void removeFromTrashtoInbox(String MESSAGESINBOX, String composeid, String folder) {
		try {
			if (database != null) {
				String whereClause = "composeid=? and type=?";

				SQLiteDatabase db = database.getWritableDatabase();
				db.delete(MESSAGESINBOX, whereClause, new String[]{composeid, folder});
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes all rows in the given table with this composeid.
	 */
	public void inboxmessagedelete(String MESSAGESINBOX, String composeid) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				db.delete(MESSAGESINBOX, "composeid=?", new String[]{composeid});
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets flag to "read" on the MESSAGESINBOX rows with this composeid, which lowers the count
	 * getUnrad reports.
	 */
	public void updateValues(String composeid) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String _lWhereClause = "composeid=?";
				ContentValues _lContentObj = new ContentValues();

				_lContentObj.put("flag", "read");

				db.update("MESSAGESINBOX", _lContentObj, _lWhereClause, new String[]{composeid});

				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as updateValues, but the table is chosen by the caller.
	 */
	public void updateReadInbox(String MESSAGESINBOX, String composeid) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String _lWhereClause = "composeid=?";
				ContentValues _lContentObj = new ContentValues();

				_lContentObj.put("flag", "read");

				db.update(MESSAGESINBOX, _lContentObj, _lWhereClause, new String[]{composeid});

				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the given mailcount text unchanged on every inbox row of the thread; unlike
	 * updatemailcount it does not add one.
	 */
	public void updateInboxCount(String groupid, String _mailcount) {
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();

				String whereClause = "groupid=?";

				ContentValues _lContentObj = new ContentValues();

				_lContentObj.put("mailcount", _mailcount);

				db.update("MESSAGESINBOX", _lContentObj, whereClause, new String[]{groupid});

				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the flag ("read" or "unread") of the first inbox row with this composeid, or null
	 * when the message is not stored.
	 */
	public String getInboxOfflineread(String compose) {
		String read = null;
		try {
			if (database != null) {
				SQLiteDatabase db = database.getWritableDatabase();
				String q2 = "SELECT flag from MESSAGESINBOX where composeid=?";
				Cursor mCur = db.rawQuery(q2, new String[]{compose});
				if (mCur != null && mCur.getCount() > 0) {
					mCur.moveToFirst();

					String gid1 = mCur.getString(mCur.getColumnIndex("flag"));
					read = gid1;

				}
				mCur.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return read;

	}

	/**
	 * Rewrites one stored thread message, the row matching both the messageid argument (compared
	 * to composeid) and the groupid, with the fields insertOfflineThreads writes except emailid.
	 */
	public long updateOfflineThreads(String tblName, String groupid, String messageid, JSONObject obj) {
		SQLiteDatabase db = null;
		try {
			if (database != null) {
				db = database.getWritableDatabase();
				// Matching on both columns limits the change to one message in one thread even
				// when a composeid appears in several threads.
				String whereClause = "composeid=? and groupid=?";
				ContentValues _lContentObj = new ContentValues();

				_lContentObj.put("subject", obj.optString("subject"));
				_lContentObj.put("mfrom", obj.optString("from"));
				_lContentObj.put("mto", obj.optString("to"));
				_lContentObj.put("messagedate", obj.optString("timestamp"));
				_lContentObj.put("attachments", obj.optString("attachments"));
				_lContentObj.put("composeid", obj.optString("composeid"));
				_lContentObj.put("cc", obj.optString("cc"));
				_lContentObj.put("bcc", obj.optString("bcc"));
				_lContentObj.put("message", obj.optString("message"));
				_lContentObj.put("uname", obj.optString("uname"));
				_lContentObj.put("groupid", obj.optString("groupid"));
				_lContentObj.put("attachment_detail", obj.optString("attachment_detail"));

				db.update(tblName, _lContentObj, whereClause, new String[]{messageid, groupid});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			db.close();
		}
		// The update count is discarded, so the result is -1 on every path that returns.
		return -1;
	}

	/**
	 * Folder-thread variant of updateOfflineThreads with the same columns and match; it returns -1
	 * on every path that returns.
	 */
	public long updateOfflineThreadsFolder(String tblName, String groupid, String messageid, JSONObject obj) {
		SQLiteDatabase db = null;
		try {
			if (database != null) {
				db = database.getWritableDatabase();

				String whereClause = "composeid=? and groupid=?";

				ContentValues _lContentObj = new ContentValues();

				_lContentObj.put("subject", obj.optString("subject"));
				_lContentObj.put("mfrom", obj.optString("from"));
				_lContentObj.put("mto", obj.optString("to"));
				_lContentObj.put("messagedate", obj.optString("timestamp"));
				_lContentObj.put("attachments", obj.optString("attachments"));
				_lContentObj.put("composeid", obj.optString("composeid"));
				_lContentObj.put("cc", obj.optString("cc"));
				_lContentObj.put("bcc", obj.optString("bcc"));
				_lContentObj.put("message", obj.optString("message"));
				_lContentObj.put("uname", obj.optString("uname"));
				_lContentObj.put("groupid", obj.optString("groupid"));
				_lContentObj.put("attachment_detail", obj.optString("attachment_detail"));

				db.update(tblName, _lContentObj, whereClause, new String[]{messageid, groupid});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			db.close();
		}
		return -1;
	}

	/**
	 * Sent-thread variant; unlike insertOfflinesentThreads it does not rewrite msgid, so the
	 * stored message id is kept.
	 */
	public long updateOfflinesentThreads(String tblName, String groupid, String messageid, JSONObject obj) {
		SQLiteDatabase db = null;
		try {
			if (database != null) {
				db = database.getWritableDatabase();

				String whereClause = "composeid=? and groupid=?";

				ContentValues _lContentObj = new ContentValues();

				_lContentObj.put("subject", obj.optString("subject"));
				_lContentObj.put("mfrom", obj.optString("from"));
				_lContentObj.put("mto", obj.optString("to"));
				_lContentObj.put("messagedate", obj.optString("timestamp"));
				_lContentObj.put("attachments", obj.optString("attachments"));
				_lContentObj.put("composeid", obj.optString("composeid"));
				_lContentObj.put("cc", obj.optString("cc"));
				_lContentObj.put("bcc", obj.optString("bcc"));
				_lContentObj.put("message", obj.optString("message"));
				_lContentObj.put("uname", obj.optString("uname"));
				_lContentObj.put("groupid", obj.optString("groupid"));
				_lContentObj.put("attachment_detail", obj.optString("attachment_detail"));

				db.update(tblName, _lContentObj, whereClause, new String[]{messageid, groupid});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			db.close();
		}
		return -1;
	}

	/**
	 * Returns true when the named table holds at least one row; a missing table makes the query
	 * throw, which is caught and gives false.
	 */
	public boolean isRecordsAvailable(String Profiles) {
		boolean status = false;
		try {
			if (database != null) {
				// The table name is concatenated into the SQL text, because SQLite does not accept
				// a bind parameter in a FROM clause.
				String selectQuery = "SELECT * FROM " + Profiles + " ORDER BY ROWID ASC LIMIT 1";
				SQLiteDatabase db = database.getWritableDatabase();
				Cursor cursor = db.rawQuery(selectQuery, null);
				// LIMIT 1 keeps the read to a single row, so the check costs the same however
				// large the table is.
				if (cursor.moveToFirst()) {
					status = true;
				}
				cursor.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

}
