/*
 * Defines the SQLite schema for the app's local mail store and lets Android's open helper create
 * or upgrade it. On first open the helper runs onCreate, which creates every table. When the
 * stored version is below the requested one, it runs onUpgrade instead. The inbox, sent, trash and
 * folder message tables share a common column set with a few extra columns each, and each has a
 * thread table with an identical layout.
 */
package com.mail.sendsafe.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

	private static final String APP_DATABASE_NAME = "sendsafe.db";
	/**
	 * The one-argument constructor passes this to the helper. A database stored at a lower version
	 * triggers onUpgrade on the next open, and at an equal version neither callback runs.
	 */
	private static final int APP_DATABASE_VERSION = 2;
	
	public Database(Context context) {
		super(context, APP_DATABASE_NAME, null, APP_DATABASE_VERSION);
	}

	/**
	 * FetchLocalData passes the same file name and version 2 here, so both constructors open the
	 * same file under the same upgrade rule.
	 */
	public Database(Context context, String dbname, int version) {
		super(context, dbname, null, version);
	}

	/**
	 * rowno INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert that leaves it null gets the
	 * next number assigned. Every other column is TEXT, including dates and counts.
	 */
	private final String CREATE_TABLE_MSGS_INBOX =

		"CREATE TABLE MESSAGESINBOX(rowno INTEGER PRIMARY KEY,"
		+ "id TEXT,subject TEXT, mfrom TEXT, mto TEXT, datetime TEXT, attachment TEXT, "
		+ "cc TEXT, bcc TEXT, flag TEXT, groupid TEXT, mailcount TEXT,"
		+ "threads TEXT, messagedate TEXT,composeid TEXT,type TEXT,"
		+ "trash TEXT,emailid TEXT,receiveddate TEXT,folders TEXT);";

	private final String CREATE_TABLE_THREADS =

		"CREATE TABLE THREADS(rowno INTEGER PRIMARY KEY,subject TEXT, "
		+ "mfrom TEXT,mto TEXT,messagedate TEXT,composeid TEXT, "
		+ "attachments TEXT,cc TEXT,bcc TEXT,message TEXT,groupid TEXT,"
		+ "msgid TEXT,emailid TEXT,uname TEXT,attachment_detail TEXT);";

	/**
	 * This statement already includes msgread, so a fresh install gets the column here and never
	 * runs the ALTER below.
	 */
	private final String CREATE_TABLE_MSGS_SENT =

		"CREATE TABLE MESSAGESSENT(rowno INTEGER PRIMARY KEY,"
		+ "id TEXT,subject TEXT, mfrom TEXT, mto TEXT, datetime TEXT, attachment TEXT, "
		+ "cc TEXT, bcc TEXT, flag TEXT, groupid TEXT, mailcount TEXT,"
		+ "threads TEXT, messagedate TEXT,composeid TEXT,type TEXT,"
		+ "trash TEXT,emailid TEXT,msgread TEXT);";
	
	private final String CREATE_TABLE_SENTTHREADS =

		"CREATE TABLE SENTTHREADS(rowno INTEGER PRIMARY KEY,subject TEXT, "
		+ "mfrom TEXT,mto TEXT,messagedate TEXT,composeid TEXT, "
		+ "attachments TEXT,cc TEXT,bcc TEXT,message TEXT,groupid TEXT,"
		+ "msgid TEXT,emailid TEXT,uname TEXT,attachment_detail TEXT);";

	private final String CREATE_TABLE_MSGS_TRASH =

		"CREATE TABLE MESSAGESTRASH(rowno INTEGER PRIMARY KEY,"
		+ "id TEXT,subject TEXT, mfrom TEXT, mto TEXT, datetime TEXT, attachment TEXT, "
		+ "cc TEXT, bcc TEXT, flag TEXT, groupid TEXT, mailcount TEXT,"
		+ "threads TEXT, messagedate TEXT,composeid TEXT,type TEXT,"
		+ "trash TEXT,emailid TEXT,tdate TEXT,server TEXT,trashid TEXT);";
	
	private final String CREATE_TABLE_TRASHTHREADS =

		"CREATE TABLE TRASHTHREADS(rowno INTEGER PRIMARY KEY,subject TEXT, "
		+ "mfrom TEXT,mto TEXT,messagedate TEXT,composeid TEXT, "
		+ "attachments TEXT,cc TEXT,bcc TEXT,message TEXT,groupid TEXT,"
		+ "msgid TEXT,emailid TEXT,uname TEXT,attachment_detail TEXT);";
	
	private final String CREATE_OFF_DRAFTS =

		"CREATE TABLE DRAFT(draftid INTEGER PRIMARY KEY,draftdata TEXT,messagedate TEXT,sessonemail TEXT);";

	/**
	 * OUTBOXMSGS has no primary key, so messageid is not unique and repeated inserts of the same
	 * id are kept as separate rows.
	 */
	private final String CREATE_TABLE_OUTBOXMSGS =

		"CREATE TABLE OUTBOXMSGS(messageid INTEGER, messagedata TEXT,email TEXT);";

	private final String CREATE_TABLE_MSGS_INBOXFOLDER =

		"CREATE TABLE MESSAGESFOLDER(rowno INTEGER PRIMARY KEY,"
		+ "id TEXT,subject TEXT, mfrom TEXT, mto TEXT, datetime TEXT, attachment TEXT, "
		+ "cc TEXT, bcc TEXT, flag TEXT, groupid TEXT, mailcount TEXT,"
		+ "threads TEXT, messagedate TEXT,composeid TEXT,type TEXT,"
		+ "trash TEXT,emailid TEXT,receiveddate TEXT,folders TEXT,foldername TEXT);";

	private final String CREATE_TABLE_THREADSFOLDER =

		"CREATE TABLE FOLDERTHREADS(rowno INTEGER PRIMARY KEY,subject TEXT, "
		+ "mfrom TEXT,mto TEXT,messagedate TEXT,composeid TEXT, "
		+ "attachments TEXT,cc TEXT,bcc TEXT,message TEXT,groupid TEXT,"
		+ "msgid TEXT,emailid TEXT,uname TEXT,attachment_detail TEXT);";

	private final String CREATE_TABLE_STATUS =

		"CREATE TABLE MAILSEXIST(checkemailstatus TEXT, type TEXT,email TEXT,foldername TEXT);";
	
	private final String CREATE_FOLDERS =

		"CREATE TABLE FOLDERS(emailid TEXT,foldername TEXT,fid TEXT);";

	private final String CREATE_SMARTFOLDERS =

		"CREATE TABLE SMARTFOLDERS(emailid TEXT,foldername TEXT,fid TEXT);";
	
	/**
	 * onUpgrade runs this to add msgread to an existing MESSAGESSENT table; it is the only schema
	 * change applied on upgrade.
	 */
	private final String CREATE_TABLE_MSGS_SENT_1 =

		"ALTER TABLE MESSAGESSENT ADD COLUMN msgread TEXT;";
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// No statement references another table, so the order of these thirteen CREATE calls does
		// not matter.
		db.execSQL(CREATE_TABLE_MSGS_INBOX);
		db.execSQL(CREATE_TABLE_THREADS);
		db.execSQL(CREATE_OFF_DRAFTS);
		db.execSQL(CREATE_TABLE_OUTBOXMSGS);
		db.execSQL(CREATE_TABLE_MSGS_SENT);
		db.execSQL(CREATE_TABLE_SENTTHREADS);
		db.execSQL(CREATE_TABLE_MSGS_TRASH);
		db.execSQL(CREATE_TABLE_TRASHTHREADS);
		db.execSQL(CREATE_TABLE_STATUS);
		db.execSQL(CREATE_FOLDERS);
		db.execSQL(CREATE_SMARTFOLDERS);
		db.execSQL(CREATE_TABLE_MSGS_INBOXFOLDER);
		db.execSQL(CREATE_TABLE_THREADSFOLDER);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any rise in version, whatever the old value, runs the same single ALTER. A version 1
		// database therefore reaches version 2 with msgread added and the other twelve tables
		// unchanged.
		if (newVersion>oldVersion){
			db.execSQL(CREATE_TABLE_MSGS_SENT_1);
		}
	}

}
