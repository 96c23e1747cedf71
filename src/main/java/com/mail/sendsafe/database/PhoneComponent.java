/*
 * Runs a query against a local table on a background thread and hands the rows to an IItemHandler
 * on the thread that built this object. Callers set the columns, where clause, its arguments and
 * the reorder flag, then call executeLocalDBInBackground. The worker reads those fields only when
 * it runs, so they must be set before that call. Results go through the Handler to
 * showUserActionResult, which calls onFinish or onError tagged with requestId.
 */
package com.mail.sendsafe.database;

import android.content.Context;
import android.os.Handler;

import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.Item;

import java.util.Vector;

public class PhoneComponent {

    private Context mContext = null;
    private IItemHandler dataHandler = null;
    private int requestId = 0;
    private Vector<Item> results = null;
    private FetchLocalData fetch = null;
    private FetchLocalData fetchLocal = null;
    /**
     * Created with the object, so it binds to the Looper of the constructing thread, and every
     * callback runs there; constructing on a thread without a Looper throws.
     */
    private Handler handler = new Handler();
    private String[] columns = null;
    private String whereClauseArg[] = null;
    private String whereClause = null;
    private boolean reorder = false;

    public PhoneComponent(IItemHandler xhandler, Context mContext,
                          int requestId) {

        dataHandler = xhandler;
        this.requestId = requestId;
        this.mContext = mContext;

    }

    public PhoneComponent(Context mContext) {
        this.mContext = mContext;
    }


    // local data fetching
    private void getLocalDataSource(String tblName, String filter) {

        // Each call starts a new thread and a new FetchLocalData, so concurrent calls share and
        // overwrite the fetchLocal field.
        Thread thread = new Thread(new Runnable() {

            public void run() {
                try {
                    Vector<Item> xData = null;
                    fetchLocal = new FetchLocalData(mContext);

                    xData = fetchLocal.getContent(tblName, columns, whereClause, whereClauseArg, null);

                    // Reordering happens on the worker thread, before the result is posted.
                    if (reorder)
                        xData = getReOrderedData(xData);

                    // Code 0 means success; showUserActionResult maps it to onFinish.
                    postUserAction(0, xData);


                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a RuntimeException from reordering, becomes code -1
                    // with null data and ends in onError.
                    postUserAction(-1, null);
                }

            }
        });

        thread.start();
    }

    /**
     * Puts items with a non-blank "position" attribute first and then moves each one to the index
     * it names; items with a blank position are appended after them in their original order.
     */
    private Vector<Item> getReOrderedData(Vector<Item> data) {
        Vector<Item> reOrderData = new Vector<Item>(data.size());
        try {
            Vector<Item> notOrdered = new Vector<Item>();
            Vector<Item> ordered = new Vector<Item>();

            for (int i = 0; i < data.size(); i++) {
                Item item = data.get(i);

                if (item.getAttribute("position").trim().length() > 0) {
                    ordered.add(item);
                } else
                    notOrdered.add(item);
            }

            reOrderData.addAll(ordered);

            for (int i = 0; i < ordered.size(); i++) {
                Item item = ordered.get(i);
                int position = Integer.parseInt(item.getAttribute("position"));

                reOrderData.remove(position);
                reOrderData.add(position, item);
            }

            reOrderData.addAll(notOrdered);

        } catch (Exception r) {
            throw new RuntimeException(r);
        }

        return reOrderData;

    }

    // post user action
    private void postUserAction(final int result,
                                final Vector<Item> data) {

        handler.post(new Runnable() {

            public void run() {

                showUserActionResult(result, data);

            }
        });


    }

    private void showUserActionResult(int result, Vector<Item> data) {

        switch (result) {
            case 0:
                dataHandler.onFinish(data, requestId);
                break;


            case -1:
                dataHandler.onError("ERROR", requestId);
                break;

            // Codes other than 0 and -1 reach neither callback.
            default:

                break;

        }

    }


    /**
     * whereClause and reorder are not reset here, so they carry over to the next query.
     */
    public void clear() {
        try {

            columns = null;
            whereClauseArg = null;

            if (results != null)
                results.clear();

            results = null;
            fetch = null;
            fetchLocal = null;

        } catch (Exception e) {

        }
    }

    public void defineColumns(String columns[]) {
        this.columns = columns;
    }

    public void defineWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    public void defineWhereClauseArg(String arg[]) {
        this.whereClauseArg = arg;
    }

    public void executeLocalDBInBackground(String tblName) {
        getLocalDataSource(tblName, "");
    }

    public void isReorder(boolean b) {
        this.reorder = b;

    }


}
