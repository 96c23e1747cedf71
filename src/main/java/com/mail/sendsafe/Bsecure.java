package com.mail.sendsafe;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.frgments.DraftMailsListing;
import com.mail.sendsafe.frgments.FolderTabListing;
import com.mail.sendsafe.frgments.FoldersFragments;
import com.mail.sendsafe.frgments.MailListingFragment;
import com.mail.sendsafe.frgments.MessageViewFragment;
import com.mail.sendsafe.frgments.NewOldersGroup;
import com.mail.sendsafe.frgments.OlderGrop;
import com.mail.sendsafe.frgments.OutboxMailsListing;
import com.mail.sendsafe.frgments.ParentFragment;
import com.mail.sendsafe.frgments.SentMailsNewOlders;
import com.mail.sendsafe.frgments.SentTabsListing;
import com.mail.sendsafe.frgments.SmartFolderFragment;
import com.mail.sendsafe.frgments.SmartFolderTabListing;
import com.mail.sendsafe.frgments.TrashFrgmentsList;
import com.mail.sendsafe.frgments.TrashOlderNew;
import com.mail.sendsafe.frgments.TrashOlders;
import com.mail.sendsafe.frgments.ViewContactFragment;
import com.mail.sendsafe.searchviews.FolderSearchView;
import com.mail.sendsafe.searchviews.InboxSearchView;
import com.mail.sendsafe.searchviews.SentSearchView;
import com.mail.sendsafe.searchviews.TrashSearchView;
import com.mail.sendsafe.services.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The main screen: a navigation drawer whose entries show the mail lists.
 */
public class Bsecure extends AppCompatActivity implements View.OnClickListener, ParentFragment.OnFragmentInteractionListener {

	/** Told when the network comes (loadActualData, showOptions) and goes (loadOfflineData, hideOfflineOptions). */
	public interface OfflineDataInterface {
		void loadActualData();

		void loadOfflineData();

		void showOptions();

		void hideOfflineOptions();
	}

	private DrawerLayout drawer;
	private NavigationView navigationView;
	private ActionBarDrawerToggle toggle;
	private final List<WeakReference<OfflineDataInterface>> observers = new ArrayList<>();
	private boolean online;

	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean now = checkNetworkAvailability();
			if (now != online) {
				online = now;
				for (WeakReference<OfflineDataInterface> ref : new ArrayList<>(observers)) {
					OfflineDataInterface o = ref.get();
					if (o == null || (o instanceof Fragment && !((Fragment) o).isAdded()))
						continue;
					try {
						if (now) {
							o.showOptions();
							o.loadActualData();
						} else {
							o.hideOfflineOptions();
							o.loadOfflineData();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsecure);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
		drawer.addDrawerListener(toggle);
		toggle.syncState();
		toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		navigationView = (NavigationView) findViewById(R.id.nav_view);
		((TextView) navigationView.getHeaderView(0).findViewById(R.id.nav_email)).setText(getFromStore("email"));
		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem item) {
				drawer.closeDrawer(GravityCompat.START);
				return onDrawerItem(item.getItemId());
			}
		});
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				boolean root = getSupportFragmentManager().getBackStackEntryCount() == 0;
				toggle.setDrawerIndicatorEnabled(root);
				getSupportActionBar().setDisplayHomeAsUpEnabled(!root);
				showTitle();
			}
		});
		online = checkNetworkAvailability();
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		if (savedInstanceState == null)
			onDrawerItem(R.id.nav_inbox);
		getInboxCount();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	/** Shows what a drawer entry opens. */
	protected boolean onDrawerItem(int id) {
		switch (id) {
			case R.id.nav_inbox:
				showPage(new MailListingFragment());
				return true;
			case R.id.nav_accounts:
				startActivity(new Intent(this, ManageAccounts.class));
				return true;
			case R.id.nav_add_account:
				startActivity(new Intent(this, AddSendSafeAccounts.class));
				return true;
			case R.id.nav_sent:
				showPage(new SentTabsListing());
				return true;
			case R.id.nav_drafts:
				showPage(new DraftMailsListing());
				return true;
			case R.id.nav_outbox:
				showPage(new OutboxMailsListing());
				return true;
			case R.id.nav_trash:
				showPage(new TrashFrgmentsList());
				return true;
			case R.id.nav_folders:
				showPage(new FoldersFragments());
				return true;
			case R.id.nav_smartfolders:
				showPage(new SmartFolderFragment());
				return true;
			case R.id.nav_contacts:
				showPage(new ViewContactFragment());
				return true;
			case R.id.nav_settings:
				startActivity(new Intent(this, Settings.class));
				return true;
			default:
				return false;
		}
	}

	/** Shows a drawer page in place of whatever is shown, with an empty back stack. */
	public void showPage(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fm.beginTransaction().replace(R.id.container, fragment).commit();
		fm.executePendingTransactions();
		showTitle();
	}

	/** Shows a screen over the current one (kept alive, hidden) with args {"item": item}; back returns to it. */
	public void showOnTop(Fragment fragment, Item item) {
		Bundle args = new Bundle();
		args.putSerializable("item", item);
		fragment.setArguments(args);
		FragmentManager fm = getSupportFragmentManager();
		Fragment current = fm.findFragmentById(R.id.container);
		FragmentTransaction tx = fm.beginTransaction().add(R.id.container, fragment);
		if (current != null)
			tx.hide(current);
		tx.addToBackStack(null).commit();
	}

	private void showTitle() {
		List<Fragment> shown = getSupportFragmentManager().getFragments();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Fragment f = shown.get(i);
			if (f instanceof ParentFragment && f.getId() == R.id.container && !f.isHidden()) {
				String name = ((ParentFragment) f).getFragmentName();
				getSupportActionBar().setTitle(name == null || name.length() == 0 ? getString(R.string.app_name) : name);
				return;
			}
		}
	}

	public String getFromStore(String key) {
		String value = AppPreferences.getInstance(this).getFromStore(key);
		return value == null ? "" : value;
	}

	public void addToStore(String key, String value) {
		AppPreferences.getInstance(this).addToStore(key, value);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public boolean checkNetworkAvailability() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isDrawerOpen() {
		return drawer != null && drawer.isDrawerOpen(GravityCompat.START);
	}

	public void addObserver(OfflineDataInterface observer) {
		for (WeakReference<OfflineDataInterface> ref : observers)
			if (ref.get() == observer)
				return;
		observers.add(new WeakReference<>(observer));
	}

	/** BACK with no event (sent by the screens) pops the back stack, or leaves like the back button. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event == null) {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0)
				getSupportFragmentManager().popBackStack();
			else
				onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (isDrawerOpen())
			drawer.closeDrawer(GravityCompat.START);
		else
			super.onBackPressed();
	}

	public void showSearchView(Item item) {
		showOnTop(new InboxSearchView(), item);
	}

	public void showComposeViewMessagePage(Item item) {
		showOnTop(new OlderGrop(), item);
	}

	public void showComposeViewMessagePageNormal(Item item) {
		showOnTop(new NewOldersGroup(), item);
	}

	public void showComposeViewMessagePageView(Item item) {
		showOnTop(new MessageViewFragment(), item);
	}

	public void showReplyMessage(Item item) {
		openCompose(item, "reply");
	}

	public void showReplyAllMessage(Item item) {
		openCompose(item, "replyall");
	}

	public void showForwordMessage(Item item) {
		openCompose(item, "forward");
	}

	/** Opens the compose screen: extras "item" (one message, or none for a new mail) and "mode" (reply, replyall, forward, new). */
	public void openCompose(Item item, String mode) {
		Intent intent = new Intent(this, ComposeAcivity.class);
		if (item != null)
			intent.putExtra("item", item);
		intent.putExtra("mode", mode);
		startActivity(intent);
	}

	/** Unread normal inbox mail (stored), shown in the drawer and on the Normal tab. */
	public void getInboxCount() {
		int count = new App_Table(this).getUnrad();
		setNavCount(R.id.nav_inbox, count > 0 ? String.valueOf(count) : "");
		for (Fragment f : getSupportFragmentManager().getFragments())
			if (f instanceof MailListingFragment && f.getView() != null)
				((MailListingFragment) f).updateTabText(0, getString(R.string.normal) + (count > 0 ? " (" + count + ")" : ""));
	}

	public void updateMailCounts() {
		getInboxCount();
	}

	/** After a folder or smart-folder list reply: the drawer counts are read again. */
	public void updateMailCounts(Item reply) {
		updateMailCounts();
	}

	/** Writes a count next to a drawer entry (nav_inbox, nav_drafts, nav_outbox). */
	public void setNavCount(int navId, String count) {
		View view = navigationView.getMenu().findItem(navId).getActionView();
		if (view != null)
			((TextView) view.findViewById(R.id.nav_count)).setText(count == null || count.equals("0") ? "" : count);
	}

	/** 1 when the permission is held; otherwise asks for it and gives 0. */
	public int checkPermission(String permission, int requestCode) {
		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
			return 1;
		ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
		return 0;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		switch (v.getId()) {
			case R.id.fab:
				openCompose(null, "new");
				break;
			case R.id.tv_reply_txt:
				if (tag instanceof Item)
					showReplyMessage(messageOf((Item) tag));
				break;
			case R.id.tv_rep_txt:
				if (tag instanceof Item)
					showReplyAllMessage(messageOf((Item) tag));
				break;
			case R.id.tv_Forward_txt:
				if (tag instanceof Item)
					showForwordMessage(messageOf((Item) tag));
				break;
			case R.id.tv_attachmentView:
				if (tag instanceof Item)
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(attachmentUrl((Item) tag))));
				break;
			case R.id.tv_attachmentViewnDwn:
				if (tag instanceof Item)
					download((Item) tag);
				break;
			default:
				break;
		}
	}

	/** A thread reply (with older_messages) gives its latest message; a single message is itself. */
	private Item messageOf(Item tag) {
		Object list = tag.get("older_messages");
		if (list instanceof Vector && ((Vector) list).size() > 0)
			return (Item) ((Vector) list).get(((Vector) list).size() - 1);
		return tag;
	}

	private String attachmentUrl(Item attachment) {
		return AppSettings.getInstance(this).getPropertyValue("filedownload") + attachment.getAttribute("attachmentorigname");
	}

	/** Fetches the attachment into the app's files under its name, then says where. */
	private void download(Item attachment) {
		final String url = attachmentUrl(attachment);
		String name = attachment.getAttribute("attachmentname");
		final File file = new File(getFilesDir(), new File(name.length() > 0 ? name : attachment.getAttribute("attachmentorigname")).getName());
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() == 200) {
						in = conn.getInputStream();
						out = new FileOutputStream(file);
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0; )
							out.write(buf, 0, n);
						out.close();
						in.close();
						ok = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null)
							out.close();
					} catch (Exception ignored) {
					}
					try {
						if (in != null)
							in.close();
					} catch (Exception ignored) {
					}
					if (conn != null)
						conn.disconnect();
					if (!ok && out != null)
						file.delete();
				}
				final boolean saved = ok;
				main.post(new Runnable() {
					@Override
					public void run() {
						showToast(saved ? getString(R.string.c1_saved, file.getName()) : getString(R.string.isr));
					}
				});
			}
		}).start();
	}

	/** Opens a normal sent thread (a Sent row or a search result, tablename SENTTHREADS). */
	public void showSentViewMessagePagePageNew(Item item) {
		showOnTop(new SentMailsNewOlders(), item);
	}

	/** Opens a secure sent thread (server "Yes") in the secure thread view. */
	public void showSentViewMessagePagePage(Item item) {
		showOnTop(new OlderGrop(), item);
	}

	/** Searches sent mail; the item's type is "No" (normal) or "Yes" (secure). */
	public void showSearchViewSent(Item item) {
		showOnTop(new SentSearchView(), item);
	}

	/** Opens compose with a DRAFT row (draftid, draftdata). */
	public void showDraftComposeMail(Item item) {
		openCompose(item, "draft");
	}

	public void draftCount() {
		setNavCount(R.id.nav_drafts, new App_Table(this).getDraftCount());
	}

	public void ouboxCount() {
		setNavCount(R.id.nav_outbox, new App_Table(this).getOutBoxCount());
	}

	/** The outbox sender tells its bound client when a queued mail went: the Outbox list reloads and the count follows. */
	private final Messenger outboxClient = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DownloadService.DWL_COMPLT) {
				LocalBroadcastManager.getInstance(Bsecure.this)
						.sendBroadcast(new Intent("com.mail.sendsafe.fragments.outbox.refresh"));
				ouboxCount();
			}
		}
	});

	private final ServiceConnection outboxConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				Message register = Message.obtain(null, DownloadService.MSG_REGISTER_CLIENT);
				register.replyTo = outboxClient;
				new Messenger(service).send(register);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/** While shown, runs the outbox sender and listens to it, and shows the draft and outbox counts. */
	@Override
	protected void onStart() {
		super.onStart();
		bindService(new Intent(this, DownloadService.class), outboxConnection, BIND_AUTO_CREATE);
		draftCount();
		ouboxCount();
	}

	@Override
	protected void onStop() {
		unbindService(outboxConnection);
		super.onStop();
	}

	/** Opens a normal trashed thread (row server "No", tablename THREADS). */
	public void showComposeViewMessageTrashNew(Item item) {
		showOnTop(new TrashOlderNew(), item);
	}

	/** Opens a secure trashed thread (row server "Yes"). */
	public void showComposeViewMessageTrash(Item item) {
		showOnTop(new TrashOlders(), item);
	}

	/** Searches the trash; the item's type is "No" (normal) or "Yes" (secure). */
	public void showSearchViewTrash(Item item) {
		showOnTop(new TrashSearchView(), item);
	}

	/** Opens a folder (row with foldername, fid) in its Normal and Secure tabs. */
	public void FolderViewMessage(Item folder) {
		showOnTop(new FolderTabListing(), folder);
	}

	/** Searches a folder; the item has foldername and type "No" (normal) or "Yes" (secure). */
	public void showFolderSearchView(Item item) {
		showOnTop(new FolderSearchView(), item);
	}

	/** Opens a smart folder (row with sfid, foldername) in its Normal and Secure tabs. */
	public void SmartFolderViewMessage(Item folder) {
		showOnTop(new SmartFolderTabListing(), folder);
	}

	/** Opens compose addressed to an address-book row (emailid). */
	public void showUserContactCompose(Item contact) {
		openCompose(contact, "contact");
	}

	/** The contacts screen asks for READ_CONTACTS through the activity; its answer goes back to it. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
		if (f instanceof ViewContactFragment)
			f.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
