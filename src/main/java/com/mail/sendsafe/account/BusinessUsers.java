/*
 * Lists the business wallet users linked to the stored account email in a RecyclerView. onCreate
 * sets up the list, pull-to-refresh and the empty-state panel, then sends the request. onFinish
 * receives the parsed Item under code 1 and either fills the BusinessUserAdapter or shows the
 * no-data panel. Pull-to-refresh stays off until the first reply arrives, and after that it
 * repeats the same page-1 request.
 */
package com.mail.sendsafe.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mail.sendsafe.R;
import com.mail.sendsafe.adapter.BusinessUserAdapter;
import com.mail.sendsafe.animations.DividerItemDecoration;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.tasks.HTTPPostTask;

import java.util.Vector;

import org.json.JSONObject;

public class BusinessUsers extends AppCompatActivity implements IItemHandler {

	private BusinessUserAdapter adapter = null;
	private RecyclerView mRecyclerView = null;
	private ProgressBar mProgressBar;
	private LinearLayout tv_nodata;
	/**
	 * The last "refusers" vector received; replaced on each reply that carries users.
	 */
	private Vector<Item> items1;
	private android.support.v4.widget.SwipeRefreshLayout mSwipeRefreshLayout = null;

	/**
	 * Posts the stored account email to the get_business_wallet_user endpoint. The task's own
	 * progress display is turned off because this screen has its own progress bar and refresh
	 * spinner. The reply is handled in onFinish case 1.
	 */
	private void viewUserWebserviceCall(int pageNumber, int checkingFlag) {
		String methods = "";

		try {
			methods = AppSettings.getInstance(this).getPropertyValue("get_business_wallet_user");
			JSONObject parameters = new JSONObject();
			parameters.put("email",
					AppPreferences.getInstance(this).getFromStore("email"));
			HTTPPostTask mTask = new HTTPPostTask(this, BusinessUsers.this);
			mTask.disableProgress();

			mTask.userRequest("", pageNumber, methods, parameters.toString(),
					1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Users List");
		toolbar.setNavigationIcon(R.mipmap.ic_action_back_btn);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.all_invite).setVisibility(View.GONE);
		tv_nodata = (LinearLayout) findViewById(R.id.no_data_found);


		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mProgressBar = (ProgressBar) findViewById(R.id.process_bar_middile);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.addItemDecoration(new DividerItemDecoration(this,
				1));

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark,
				R.color.colorPrimaryDark, R.color.colorPrimaryDark,
				R.color.colorPrimaryDark, R.color.colorPrimaryDark);
		// Turned off here and on only in onFinish, so a refresh cannot start while the first load
		// is still pending.
		mSwipeRefreshLayout.setEnabled(false);

		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Reloads page 1 and hides the empty panel until the new reply decides
						// whether to show it again.
						viewUserWebserviceCall(1, 0);
						tv_nodata.setVisibility(View.GONE);
					}
				});

		viewUserWebserviceCall(1, 0);
		// onFinish writes to adapter, so it must be set before the reply is delivered.
		adapter = new BusinessUserAdapter(this);
		mRecyclerView.setAdapter(adapter);	}

	@Override
	public void onError(String errorMsg, int viewId) {
		mProgressBar.setVisibility(View.GONE);
		mSwipeRefreshLayout.setRefreshing(false);
		Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFinish(Object response, int what) {

		switch (what) {
			case 1:
				try {
					mProgressBar.setVisibility(View.GONE);
					// The first load and every pull-to-refresh both end here, so the spinner and
					// progress bar are reset whatever the reply says.
					mSwipeRefreshLayout.setRefreshing(false);
					mSwipeRefreshLayout.setEnabled(true);
					Item message = (Item) response;
					// Status "1" means there is no data: the invite-all control stays hidden and
					// the empty panel is shown.
					if (message.get("status").toString().equalsIgnoreCase("1")) {
						findViewById(R.id.all_invite).setVisibility(View.GONE);
						adapter.clear();
						adapter.notifyDataSetChanged();
						tv_nodata.setVisibility(View.VISIBLE);
					} else {
						// An absent or empty "refusers" vector clears old rows, so a refresh that
						// returns nothing does not leave earlier users on screen.
						items1 = (Vector) message.get("refusers");
						if (items1 != null && items1.size() > 0) {
							adapter.setItems(items1);
							adapter.notifyDataSetChanged();
						}else{
							adapter.clear();
							adapter.notifyDataSetChanged();
							tv_nodata.setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.mail_no)).setText("No Users Found");
						}

					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
