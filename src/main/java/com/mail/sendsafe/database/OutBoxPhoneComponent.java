/*
 * Reads outbox rows on a background thread and delivers them to an IItemHandler on the thread that
 * created the component. A caller sets columns and the where clause through the define methods,
 * then calls executeLocalDBInBackground with a table name. The worker thread queries through
 * FetchLocalData and posts a result code with the rows. A code of 0 leads to onFinish and -1 to
 * onError.
 */
package com.mail.sendsafe.database;

import android.content.Context;
import android.os.Handler;

import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.Item;

import java.util.Vector;

public class OutBoxPhoneComponent {

	private Context mContext = null;
	private IItemHandler dataHandler = null;
	private int requestId = 0;
	private Vector<Item> results = null;
	private FetchLocalData fetch = null;
	private FetchLocalData fetchLocal = null;
	/**
	 * new Handler() binds to the creating thread's Looper, so the component must be built on a
	 * Looper thread, and the callbacks run there.
	 */
	private Handler handler = new Handler();
	private String[] columns = null;
	private String[] whereClauseArg = null;
	private String whereClause = null;
	private boolean reorder = false;

	
	public OutBoxPhoneComponent(Context context) {
		mContext = context;
	}
	
	/**
	 * Only this constructor sets dataHandler, which showUserActionResult calls without a null
	 * check.
	 */
	public OutBoxPhoneComponent(IItemHandler handler, Context context,
			int requestId) {
		this.dataHandler = handler;
		this.requestId = requestId;
		this.mContext = context;
	}

	private void getLocalDataSource(final String tablename, final String type) {
		
		Thread thread = new Thread(new Runnable() {
			int result = 0;
			Vector<Item> localResults = null;
			public void run() {
				try {
					fetchLocal = new FetchLocalData(mContext);
					
					localResults = fetchLocal.getContent_outbox(tablename, columns,
							whereClause, whereClauseArg,null);
				} catch (Exception e) {
					e.printStackTrace();
					// getContent_outbox catches its own query errors, so a failed query usually
					// still leaves result at 0 and reaches onFinish with whatever rows were read.
					result = -1;

				} finally {

					postUserAction(result, localResults);
				}
			}
		});
		thread.start();
	}
	
	private void postUserAction(final int result,
			final Vector<Item> localResults) {
		handler.post(new Runnable() {
			public void run() {
				showUserActionResult(result, localResults);
			}
		});
	}

	private void showUserActionResult(int result, Vector<Item> localResults) {

		switch (result) {
		case 0:

			dataHandler.onFinish(localResults, requestId);

			break;

		case -1:
			dataHandler.onError("ERROR", requestId);
			break;
		}

	}
	
	public void clear() {

		try {
			// whereClause is not reset here and carries over to the next query.
			columns = null;

			whereClauseArg = null;
			if (results != null) {
				results.clear();
			}
			results = null;
			fetch = null;
			fetchLocal = null;
		} catch (Exception e) {

		}
	}
	public void defineColumns(String[] columns) {
		this.columns = columns;
	}
	public void defineWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	public void defineWhereClauseArg(String[] whereClauseArg) {
		this.whereClauseArg = whereClauseArg;
	}

	public void executeLocalDBInBackground(String tablename) {
		getLocalDataSource(tablename, "");
	}

	public void isReorder(boolean value) {
		this.reorder = value;
	}
}
