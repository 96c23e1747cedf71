/*
 * Shows the older messages in one mail thread. The thread is described by the "item" argument.
 * Online, it posts the compose id and gets the thread back as request 1; offline, it reads rows
 * from a local table as request 101. Every reply comes through onFinish, which picks its branch by
 * request id and fills NewOlderAdapter. The adapter and the activity then call back into this
 * fragment for row clicks, reply and forward actions, printing, contact view and attachment rows.
 * The compose id, server tag, date and position used by onFinish and onMessageRowClicked are only
 * captured by getData, so they stay null until a server fetch has run.
 */
package com.mail.sendsafe.frgments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.R;
import com.mail.sendsafe.account.ConatctPickerView;
import com.mail.sendsafe.adapter.NewOlderAdapter;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.database.PhoneComponent;
import com.mail.sendsafe.helper.RecyclerOnScrollListener;
import com.mail.sendsafe.tasks.HTTPNewPost;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.Vector;

import org.json.JSONObject;

/**
 * The interfaces let the host activity switch this screen between offline and online data, let the
 * adapter report row actions, and route every request result to this one object.
 */
public class TrashOlderNew extends ParentFragment implements
		Bsecure.OfflineDataInterface ,NewOlderAdapter.MessageAdapterListener,IItemHandler {

	private View layout = null;
	private Bsecure bsecure = null;
	private Item item = null;
	private NewOlderAdapter adapter = null;
	private RecyclerView mRecyclerView = null;
	private SwipeRefreshLayout mSwipeRefreshLayout = null;
	private RecyclerOnScrollListener recycScollListener = null;
	/**
	 * Set by refresh() and used once by onHiddenChanged, which then reloads the first page.
	 */
	private boolean isRefresh = false;

	/**
	 * Page count held as text; onLoadMoreData asks for page n only while n <= total_pages - 1, so
	 * "3" allows pages 1 and 2.
	 */
	private String total_pages = "0";

	/**
	 * Copied onto each clicked row as its "forwardprotected" attribute.
	 */
	private String forwardprotected = "";

	/**
	 * Changed by the offline callbacks, each followed by an options menu rebuild.
	 */
	private boolean showOptions = true;

	/**
	 * Created lazily by getTableObject.
	 */
	private App_Table table;

	private PhoneComponent phncomp = null;
	private String strCompse = null;
	/**
	 * Recorded from the argument's composeid when offline rows are loaded.
	 */
	private String cursID;

	/**
	 * Filled from the argument item in getData, then copied onto response items, broadcasts and
	 * clicked rows.
	 */
	private String secure_tag, messagedate, itemsPosition;
	private String countValue;
	private String type;
	/**
	 * Keeps the print WebView referenced while its page loads, so it is not collected before
	 * onPageFinished passes it to PrintManager.
	 */
	private WebView printWebView;

	/**
	 * Captures the thread fields, then posts {"composeid": ...} to the innerthreds_nonsecure URL
	 * with no progress dialog. process is the id that onFinish receives: 1 for the first load, 2
	 * for load-more. Any exception is printed and swallowed, so the list simply stays as it was.
	 */
	private void getData(int process, int offset) {
		try {
			strCompse = item.getAttribute("composeid");
			secure_tag =item.getAttribute("server");
			messagedate = item.getAttribute("messagedate");
			itemsPosition = item.getAttribute("positionview");;
			String url = AppSettings.getInstance(getActivity())
					.getPropertyValue("innerthreds_nonsecure");
			JSONObject jObject = new JSONObject();
			jObject.put("composeid", item.getAttribute("composeid"));
			HTTPPostTask uploadTask = new HTTPPostTask(getActivity(), this);
			uploadTask.disableProgress();
			uploadTask.userRequest("", process, url, jObject.toString(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends an empty JSON body to the inner_read URL, with the compose id in the X-COMPOSEID
	 * header. The reply arrives in onFinish as request 3.
	 */
	private void getReadInnerMessage(String composeId) {

		String strURL = AppSettings.getInstance(bsecure).getPropertyValue("inner_read");
		JSONObject param = new JSONObject();

		Item itemObj = new Item("");
		itemObj.setAttribute("X-COMPOSEID", composeId);
		HTTPostJson httpClient = new HTTPostJson(TrashOlderNew.this, getActivity(), param.toString(), 3);
		httpClient.setContentType("application/json");
		httpClient.setHeaders(itemObj);
		httpClient.execute(strURL, "");
	}

	/**
	 * Builds App_Table from the activity on first use and returns the same instance afterwards.
	 */
	private App_Table getTableObject() {
			if (table == null) {
				table = new App_Table(bsecure);
			}
		return table;
	}
	
	/**
	 * The host must be a Bsecure activity; the cast throws otherwise, and every later call depends
	 * on bsecure.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		bsecure = (Bsecure) context;
	}

	/**
	 * getArguments() must carry a serialized "item", or this throws before any view exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		item = (Item) getArguments().getSerializable("item");
        countValue = item.getAttribute("mailcount");
         type = item.getAttribute("type");

		layout = inflater.inflate(R.layout.older_view_messages, container,
				false);
		// The activity handles these clicks; the item it needs is attached as a tag only after
		// request 1 succeeds.
		layout.findViewById(R.id.tv_reply_txt).setOnClickListener(bsecure);
		layout.findViewById(R.id.tv_rep_txt).setOnClickListener(bsecure);
		layout.findViewById(R.id.tv_Forward_txt).setOnClickListener(
				bsecure);
		return layout;
	}

	/**
	 * A refresh() call while hidden only sets a flag; when the fragment is shown again, the flag
	 * is cleared first so the page-0 reload runs once.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && isRefresh) {
			isRefresh = false;
			getData(1, 0);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(bsecure);

		mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		// Example with total_pages "3": pages 1 and 2 call getData(2, page) and page 3 does
		// nothing. The length check keeps an empty string away from parseInt, which would throw.
		recycScollListener = new RecyclerOnScrollListener(mLayoutManager) {
			@Override
			public void onLoadMoreData(int currentpage) {
				if (total_pages.length() > 0)
					if (currentpage <= Integer.parseInt(total_pages) - 1)
						getData(2,
								currentpage);
			}
		};
		mRecyclerView.addOnScrollListener(recycScollListener);

		adapter = new NewOlderAdapter(getActivity(),this);
		mRecyclerView.setAdapter(adapter);

		// Without a network the subject stays blank and the list stays empty until loadOfflineData
		// is called.
		if (bsecure.checkNetworkAvailability()) {
			((TextView) layout.findViewById(R.id.tv_subject)).setText(Html
					.fromHtml(Utils.getEmojiFromString(item
							.getAttribute("subject"))));
			// The argument's subject is shown first; a successful request 1 may replace it with
			// the first older message's subject.
			getData(1, 0);
		}
		setHasOptionsMenu(true);
		getActivity().supportInvalidateOptionsMenu();
	}

	/**
	 * After this, adapter and layout are null; a late onFinish fails at getView() and the
	 * exception is caught there.
	 */
	@Override
	public void onDestroyView() {
		/**
		 * Removing All Views from the adapter and from memory
		 */
		adapter.clear();
		adapter.release();
		adapter.notifyDataSetChanged();
		adapter = null;

		mRecyclerView.removeAllViews();
		mRecyclerView = null;
		layout = null;

		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		layout = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Only the middle progress bar is hidden, and only while layout still exists, since
	 * onDestroyView nulls it.
	 */
	@Override
	public void onError(String errorCode, int requestId) {
		// the refresh layout is never bound in this screen
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.setEnabled(true);
		}
		if (layout != null) {
			layout.findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
		}
	}

	/**
	 * Dispatches by request id: 1 is the thread from the server, 3 the inner_read reply, 101 local
	 * rows, 120 the contacts import reply.
	 */
	@Override
	public void onFinish(Object result, int processid) {
		try {
			View view = getView();
			// getView() is null once the view is destroyed; the resulting exception is caught at
			// the end.
			view.findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
			switch (processid) {
				case 1:
					if (result != null) {
						// The response is stamped with the values captured in getData, so the
						// reply and forward views tagged with it carry the thread's date,
						// position, compose id and count.
						Item item = (Item) result;
						item.setAttribute("messagedate", messagedate);
						item.setAttribute("mPostion", itemsPosition);
						item.setAttribute("composeid", strCompse);
						item.setAttribute("mailcount", countValue);
						// Status "1" shows statusdescription as a toast and leaves the screen
						// through a simulated back key; a missing status throws and is caught
						// below.
						if (item.get("status").toString().equalsIgnoreCase("1")) {
							Object message = item.get("statusdescription");
							bsecure.showToast(message.toString());
							bsecure.onKeyDown(KeyEvent.KEYCODE_BACK,null);
						} else {
							// older_messages holds Item rows; the first row's subject becomes the
							// header.
							Vector userInfo = (Vector) item.get("older_messages");
							if (userInfo != null && userInfo.size() > 0) {
								String subject = ((Item) userInfo.get(0)).getAttribute("subject");

								((TextView) layout.findViewById(R.id.tv_subject)).setText(Html
										.fromHtml(Utils.getEmojiFromString(subject.toString())));
								layout.findViewById(R.id.tv_reply_txt).setTag(item);
								layout.findViewById(R.id.tv_rep_txt).setTag(item);
								layout.findViewById(R.id.tv_Forward_txt).setTag(item);
								adapter.setItems(userInfo);
								adapter.notifyDataSetChanged();
							} else {
								adapter.clear();
								adapter.notifyDataSetChanged();
							}
						}
					} else {
						adapter.clear();
						adapter.notifyDataSetChanged();
					}
					break;

				case 3:
					if (result != null) {
						JSONObject dataObject = new JSONObject(result.toString());
						String status = dataObject.optString("status");
						// Status "0" broadcasts CUSTOMNTE_INT carrying the list position and
						// server tag captured in getData.
						if (status.equalsIgnoreCase("0")) {
							Intent updateUI = new Intent();
							updateUI.setAction("com.mail.sendsafe.CUSTOMNTE_INT");
							updateUI.putExtra("mPostion",itemsPosition);
							updateUI.putExtra("tag",secure_tag);
							getActivity().sendBroadcast(updateUI);
						}
					}
					break;
				case 101:
					if (result != null) {
						// Local rows replace the list only when there is at least one;
						// loadOfflineData has already cleared it.
						Vector userInfo = (Vector) result;
						if (userInfo.size() > 0) {
							adapter.setItems(userInfo);
							adapter.notifyDataSetChanged();
						}
					}
					break;
				case 120:
					if (result != null) {
						JSONObject jobject = new JSONObject(result.toString());
						bsecure.showToast(jobject.optString("statusdescription"));
					}
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each flag change is followed by supportInvalidateOptionsMenu so the menu is rebuilt.
	 */
	@Override
	public void hideOfflineOptions() {
		showOptions = false;
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void showOptions() {
		showOptions = true;
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The existing menu is cleared only while the drawer is closed; menu_main is then inflated
		// with search and settings hidden.
		if (!bsecure.isDrawerOpen()) {
			menu.clear();
		}
		inflater.inflate(R.menu.menu_main, menu);
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.action_settings).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public String getFragmentName() {
		return "";
	}
	
	
	/**
	 * Clears the list and shows the middle progress bar before the local query; onFinish hides the
	 * bar when result 101 arrives.
	 */
	@Override
	public void loadOfflineData() {
		adapter.clear();
		adapter.notifyDataSetChanged();
		layout.findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
		showOfflineData();
	}

	@Override
	public void loadActualData() {
		
	}

	/**
	 * Reads rows of the argument's tablename whose groupid matches, in the background, and
	 * delivers them to onFinish as 101.
	 */
	private void showOfflineData() {
		phncomp = new PhoneComponent(this, bsecure,
				101);

		String folderid = item.getAttribute("groupid");
		// quotes are doubled so the id stays inside the SQL literal
		String safeFolderid = folderid == null ? null : folderid.replace("'", "''");
		// A null groupid is concatenated as text, giving groupid='null'.
		phncomp.defineWhereClause("groupid='" + safeFolderid + "'");

		phncomp.isReorder(true);

		String tablename = item.getAttribute("tablename");
		cursID = item.getAttribute("composeid");
		phncomp.executeLocalDBInBackground(tablename);
	}

	@Override
	public void walletDialog() {

	}


	@Override
	public void ContactsImport() {
		// Continues only when checkPermission returns 1 for request code 14. The toast is shown on
		// the UI thread, and the contact reading and upload run on a new thread.
		if (bsecure.checkPermission(Manifest.permission.READ_CONTACTS, 14) == 1) {
			Toast.makeText(getActivity(), "Please Wait Contacts Syncing Process...", Toast.LENGTH_LONG).show();
			new Thread(new Runnable() {
				public void run() {
					importContacts();
				}
			}).start();
		}
	}

	/**
	 * Posts the Utils.getContacts JSON to the import_contacts URL as request 120; onFinish shows
	 * its statusdescription.
	 */
	private void importContacts() {
		try {
			String url = AppSettings.getInstance(getActivity()).getPropertyValue("import_contacts");
			HTTPNewPost uploadTask = new HTTPNewPost(getActivity(), this);
			uploadTask.disableProgress();
			uploadTask.userRequest("Contacts syncing...",
					120, url,
					Utils.getContacts(getActivity()).toString(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an HTML page from the logo, subject, sender, the signed-in user's email, date and
	 * message body. It loads the page into an off-screen WebView and prints it on A5 once loading
	 * finishes. The message body goes in as markup, so its formatting prints.
	 */
	@Override
	public void createWebPrintJob(Item messageItem) {

		String jobName = getString(R.string.app_name) + " Document";

		PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
		String title = "<b>" + messageItem.getAttribute("subject") + "</b>";
		String content = escapeText(messageItem.getAttribute("address"));
		String to = "<b>To</b>: "+escapeText(bsecure.getFromStore("email"));
		String date = "<b>Date</b>: "+escapeText(messageItem.getAttribute("datetime"));
		String message = messageItem.getAttribute("message");
		String logo = "<p><img style='width: 48px; height:48px;' src='https://mailapp.example/assets/upload/avatar/logo_file.png' /></p><hr>";

		WebView webView = new WebView(getActivity());
		webView.setBackgroundColor(Color.WHITE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				//create object of print adapter
				PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter();

				PrintAttributes.Builder builder = new PrintAttributes.Builder();
				builder.setMediaSize(PrintAttributes.MediaSize.ISO_A5);

				printManager.print(jobName,printAdapter,builder.build());
				printWebView = null;
			}
		});
		printWebView = webView;
		// No base URL is given; the sender address is wrapped in &lt; and &gt; so it prints inside
		// angle brackets.
		webView.loadDataWithBaseURL(null, logo+title+"<br/>1 message<hr><a href='https://mailapp.example/'>Secure Email</a><br/><b>From</b>: &lt;"+content+"&gt;"+"<br/>"+to+"<br/>"+date+"<br/><br/>"+message, "text/html", "UTF-8", null);
	}

	/**
	 * String.valueOf turns null into "null" before escaping, so a missing attribute prints as that
	 * word; for example a<b becomes a&lt;b.
	 */
	private static String escapeText(Object value) {
		return Html.escapeHtml(String.valueOf(value));
	}

	/**
	 * Reply, reply-all and forward are handed straight to the activity with the adapter's item.
	 */
	@Override
	public void onReply(Item item) {
		bsecure.showReplyMessage(item);
	}

	@Override
	public void onReplyAll(Item item) {
		bsecure.showReplyAllMessage(item);
	}

	@Override
	public void onForward(Item item) {
		bsecure.showForwordMessage(item);
	}

	/**
	 * Fills the caller's DisplayMetrics in place from the default display.
	 */
	@Override
	public void pageStyles(DisplayMetrics displaymetrics) {
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

	}

	/**
	 * Only sets the flag; the reload happens when onHiddenChanged next reports the fragment shown.
	 */
	public  void refresh()
	{
		isRefresh = true;
	}

	@Override
	public void onRowLongClicked(int position) {

	}

	/**
	 * Opens the contact picker with the email; a null email does nothing, and launch failures are
	 * printed.
	 */
	@Override
	public void ContactView(String emailView) {
		try {
			if (emailView != null) {
				Intent intent = new Intent(getActivity(), ConatctPickerView.class);
				intent.putExtra("emailview", emailView);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onIconClicked(int position) {

	}


	/**
	 * position must index adapter.getItems(); there is no bounds check. Online, the row is marked
	 * read with type inbox and stamped with the thread's date and position. Offline, only server
	 * is set before the same view opens.
	 */
	@Override
	public void onMessageRowClicked(int position) {
		if (bsecure.checkNetworkAvailability()) {

			Item item = (Item) adapter.getItems().get(position);
			item.setAttribute("forwardprotected", ""+forwardprotected);
			item.setAttribute("server", item.getAttribute("server"));
			item.setAttribute("type", "inbox");
			item.setAttribute("messagedate", messagedate);
			item.setAttribute("mPostion", itemsPosition);
			// When the thread's server tag is not "Yes", the row's server attribute is forced to
			// "Yes"; both branches open the same view.
			if ("Yes".equalsIgnoreCase(secure_tag)) {
				item.setAttribute("flag", "read");
				bsecure.showComposeViewMessagePageView(item);
			} else {
				item.setAttribute("server", "Yes");
				item.setAttribute("flag", "read");
				bsecure.showComposeViewMessagePageView(item);
			}
			adapter.notifyDataSetChanged();
		} else {
			Item item = (Item) adapter.getItems().get(position);
			item.setAttribute("server", "Yes");
			adapter.notifyDataSetChanged();
			bsecure.showComposeViewMessagePageView(item);
		}
	}

	@Override
	public void onMessageAll(Item message, View view) {
		// The popup is anchored on the tapped view. Handled ids return true so the click is
		// consumed; unknown ids return false.
		PopupMenu popup = new PopupMenu(getActivity(),view);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.messge_reply_menu,popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()){
					case R.id.reply:
						// Reply and reply-all print and swallow exceptions; forward and print let
						// them propagate.
						try{
							bsecure.showReplyMessage(message);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						return true;

					case R.id.replayall:
						try{
							bsecure.showReplyAllMessage(message);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						return true;

					case R.id.forward:
						bsecure.showForwordMessage(message);
						return true;

					case R.id.print:
						createWebPrintJob(message);
						return true;

					default:
						return false;
				}
			}
		});
		popup.show();
	}

	@Override
	public void onFragmentChildClick(View view) {
		super.onFragmentChildClick(view);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button acts as a back key press, and the item is still passed to super, whose
		// result is returned.
		switch (item.getItemId()) {
			case android.R.id.home:
				bsecure.onKeyDown(KeyEvent.KEYCODE_BACK,null);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void showAttachments(Object obj,LinearLayout linearLayout) {
		// For each Item in the Vector, a row is inflated and its view and download buttons are
		// tagged with the attachment for the activity's click handler. Any exception, such as a
		// null attachmentlevel, ends the loop, so later attachments are not added.
		if (obj != null) {
			try
			{
				Vector attachments = (Vector) obj;
			for(int i=0;i<attachments.size();i++)
			{
				Item attachObj = (Item)attachments.get(i);
				String shareLevel = attachObj.getAttribute("attachmentlevel");
				String library = attachObj.getAttribute("library");
				String aid = attachObj.getAttribute("aid");
				View attachView = View.inflate(bsecure, R.layout.template_attachments_view_layout, null);
				attachView.findViewById(R.id.tv_attachmentView).setOnClickListener(bsecure);
				attachView.findViewById(R.id.tv_attachmentViewnDwn).setOnClickListener(bsecure);
				attachView.findViewById(R.id.tv_attachmentView).setTag(attachObj);
				attachView.findViewById(R.id.tv_attachmentViewnDwn).setTag(attachObj);
				((TextView) attachView.findViewById(R.id.tv_attachmentName)).setText(attachObj.getAttribute("attachmentname"));
				String attachment = attachObj.getAttribute("attachmentorigname");

				// The preview URL is the filedownload property followed by the original file name.
				String url = AppSettings.getInstance(getActivity()).getPropertyValue("filedownload")+attachment;

				//here add logic for getting attachments preview according to file type
				if(attachment.contains(".png") || attachment.contains(".jpg") || attachment.contains(".Png") || attachment.contains(".PNG") || attachment.contains(".JPEG") || attachment.contains(".Jpeg") || attachment.contains(".jpeg") || attachment.contains(".JPG"))
				{
					ImageView imgView = (ImageView) attachView.findViewById(R.id.attch_icon);
					Picasso.with(getActivity()).load(url)
							.placeholder(R.mipmap.ic_action_img)
							.into(imgView);
				}
				else if(attachment.contains(".mp3") || attachment.contains(".mp4") || attachment.contains(".MP4") || attachment.contains(".mov"))
				{
					attachView.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_musicf));

				} else if(attachment.contains(".pdf"))
				{
					attachView.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_act_pdf));
				}
				else if(attachment.contains(".docx"))
				{
					attachView.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_doc));
				}
				else if(attachment.contains(".apk"))
				{
					attachView.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_andriod));
				}
				else if(attachment.contains(".zip") || attachment.contains(".rar"))
				{
					attachView.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_zip));
				}

				// Empty, "View & Download", "View Only" and the literal "null" all hide the view
				// button and show download; any other value keeps the layout's defaults.
				if(shareLevel.length()==0){
					attachView.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
					attachView.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
				}

				if (shareLevel.equalsIgnoreCase("View & Download")) {
					attachView.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
					attachView.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
				}
				if (shareLevel.equalsIgnoreCase("View Only")) {
					attachView.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
					attachView.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
				}
				if (shareLevel.equalsIgnoreCase("null")) {
					attachView.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
					attachView.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
				}
				// Rows are appended to whatever linearLayout already holds; nothing here clears it
				// first.
				linearLayout.addView(attachView);
			}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
