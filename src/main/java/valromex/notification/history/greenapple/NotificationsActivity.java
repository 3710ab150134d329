/*
 * Shows the stored notifications of one app, or of every app when no package name arrives, in a
 * list under a header with the app's icon, label, package name and a count. onCreate and
 * onNewIntent read the package from intent extras, fill the header through loadViews and start
 * LoadNotificationList, which queries the database off the UI thread and hands the rows to
 * showServices on the UI thread. The shared services list backs ListAdapter; broadcasts, menu
 * actions and the delete dialogs change it and the database together, then call the adapter's
 * notifyDataSetChanged, which also rewrites the count. The static dataSetChanged flag is set true
 * after adds, deletes and the two handled broadcasts, and reset to false at the end of onCreate.
 */
package valromex.notification.history.greenapple;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import valromex.notification.history.greenapple.util.DateHelper;
import valromex.notification.history.greenapple.util.Globals;
import valromex.notification.history.greenapple.util.ImageHelper;
import valromex.notification.history.greenapple.util.TaskHelper;

public class NotificationsActivity extends AppCompatActivity implements ActivityDynamics, ListDynamics, OnClickListener {

	public static final String TAG = "NotificationsActivity";

	public static final String EXTRA_SERVICE = "service";
	/**
	 * Extra read by Receiver for the database id of the notification a broadcast refers to; -1
	 * when absent.
	 */
	public static final String EXTRA_SERVICE_ID = "id";
	public static final String EXTRA_COUNT = "extra_count";
	public static final String EXTRA_SELECTED_PACKAGE_NAME = "extra_key_selected_package_name";
	public static final String EXTRA_SELECTED_APP_NAME = "extra_key_selected_app_name";
	/**
	 * Extra on a new-notification broadcast telling onAddItem how many of the oldest rows to drop;
	 * 0 when absent, which drops none.
	 */
	public static final String EXTRA_DELETE_LIMIT = "delete_limit";

	/**
	 * The two actions Receiver is registered for in onCreate; its switch matches them as strings.
	 */
	private static final String BROADCAST_NEW_NOTIFICATION = "valromex.notification.history.greenapple.NEW_NOTIFICATION";
	private static final String BROADCAST_REFRESH = "valromex.notification.history.greenapple.REFRESH";

	Toolbar toolbar;

	AppCompatTextView toolbar_text;

	Activity activity;

	Resources res;

	private PackageManager pm;

	ListView list;

	/**
	 * Rows currently shown; null until the first load delivers a list, then replaced by each load
	 * and changed in place by adds and deletes.
	 */
	List<Service> services;

	private BroadcastReceiver notificationReceiver;

	private DatabaseOpenHelper mDbHelper;
	SharedPreferences spref;
	/**
	 * Zero requests a plain banner ad; any other stored value adds the npa extras for
	 * non-personalized ads.
	 */
	int ads_const;
	RelativeLayout layout;

	private int interstitialAccesses = 0;

	/**
	 * Static, so it is shared by every instance; set true whenever this screen changes its rows or
	 * handles a broadcast.
	 */
	public static boolean dataSetChanged;

	private ProgressDialog pDialog;

	private ImageView iAppIcon;

	private View lOpenApp;

	private TextView tAppName;

	private TextView tAppPackageName;

	/**
	 * Drawable ids resolved by name in onCreate; notificationIconDefault fills a row's icon when
	 * it has no large icon or decoding throws.
	 */
	int notificationIconDefault;
	int appIconDefault;

	private TextView tCount;

	/**
	 * Holds only the most recent load task; loadList overwrites it each time.
	 */
	LoadNotificationList loadNotificationList = null;

	/**
	 * State of the selected app, taken from intent extras; an empty mPackageName makes the load
	 * fetch every app's notifications.
	 */
	private String mAppName = "";

	private long mCount = 0;

	private String mPackageName = "";

	/**
	 * selection is the row the next initial load scrolls to, -1 meaning the last row; menuAction
	 * and itemPosition keep the values from the last onNewIntent.
	 */
	String menuAction;
	int itemPosition;
	int selection = -1;

	/**
	 * Extras for the AdMob adapter asking for non-personalized ads, used when ads_const is
	 * non-zero.
	 */
	public Bundle getNonPersonalizedAdsBundle() {
		Bundle extras = new Bundle();
		extras.putString("npa", "1");
		return extras;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before setContentView because a window feature can only be requested before content
		// is set; any failure inside is swallowed.
		setActionBarCustomStyle("blue");

		setContentView(R.layout.activity_notifications);

		// On Lollipop and later the window draws its own status bar background in the status bar
		// colour instead of a translucent one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.statusbar_color));
		}

		spref = getSharedPreferences("pref_ads", MODE_PRIVATE);
		ads_const = spref.getInt("ads_const", 0);
		layout = findViewById(R.id.adView);
		// Both branches add a smart banner to the adView container and differ only in the npa
		// extras; any exception leaves the screen without a banner.
		if (GreenApple_Const.isActive_adMob) {
			try {
				if (ads_const == 0) {
					AdView adView = new AdView(this);
					adView.setAdSize(AdSize.SMART_BANNER);
					adView.setAdUnitId(GreenApple_Const.BANNER_AD_PUB_ID);
					layout.addView(adView);
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				} else {
					AdView adView = new AdView(this);
					adView.setAdSize(AdSize.SMART_BANNER);
					adView.setAdUnitId(GreenApple_Const.BANNER_AD_PUB_ID);
					layout.addView(adView);
					AdRequest adRequest = new AdRequest.Builder()
							.addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
					adView.loadAd(adRequest);
				}

			} catch (Exception e) {

			}
		}

		toolbar_text = findViewById(R.id.toolbar_text);
		toolbar_text.setText("Notification Saver");

		list = findViewById(R.id.list);
		toolbar = findViewById(R.id.toolbar);
		// The toolbar stands in as the action bar, and its navigation button closes this screen.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		registerForContextMenu(list);

		mDbHelper = new DatabaseOpenHelper(this);

		// Registered here and unregistered in releaseResources from onDestroy, so broadcasts keep
		// updating the list while the activity is stopped.
		notificationReceiver = new Receiver();

		IntentFilter intentFilter = new IntentFilter(BROADCAST_NEW_NOTIFICATION);

		intentFilter.addAction(BROADCAST_REFRESH);

		registerReceiver(notificationReceiver, intentFilter);

		activity = this;

		res = activity.getResources();
		pm = getPackageManager();

		// Resolved by fully qualified name; getIdentifier returns 0 when no such drawable exists.
		notificationIconDefault = res.getIdentifier("valromex.notification.history.greenapple:drawable/ic_info_black_18dp", null, null);
		appIconDefault = res.getIdentifier("valromex.notification.history.greenapple:drawable/ic_block_black_36dp", null, null);

		initViews();

		// Without extras the package name stays empty and the load shows every app's
		// notifications.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			mPackageName = extras.getString(EXTRA_SELECTED_PACKAGE_NAME, "");
			mAppName = extras.getString(EXTRA_SELECTED_APP_NAME, "");
			mCount = extras.getLong(EXTRA_COUNT, 0);

			toolbar_text.setText(mAppName);
			activity.setTitle(mAppName);
			selection = extras.getInt("POSITION", -1);
		}

		// Header first, then the list; loadList(true, true) shows the progress dialog and scrolls
		// once the rows arrive.
		loadViews();

		loadList(true, true);

		initAd();

		// Cleared after setup, so it only reports changes made while this screen is open.
		dataSetChanged = false;
	}

	/**
	 * Binds the header views; must run before loadViews and before any adapter
	 * notifyDataSetChanged, which writes to tCount.
	 */
	private void initViews() {
		lOpenApp = findViewById(R.id.lOpenApp);

		lOpenApp.setOnClickListener(this);

		iAppIcon = findViewById(R.id.iAppIcon);

		tAppName = findViewById(R.id.tAppName);

		tAppPackageName = findViewById(R.id.tAppPackageName);

		tCount = findViewById(R.id.tCount);
	}

	@SuppressLint("WrongConstant")
	private void loadViews() {
		try {
			pm.getApplicationInfo(mPackageName, 0);
		} catch (Exception e) {}

		try {
			tAppName.setText(mAppName);
			if (Globals.isValidValue(mAppName)) {
				tAppName.setVisibility(View.VISIBLE);
			}

			tAppPackageName.setText(mPackageName);
			if (Globals.isValidValue(mPackageName)) {
				tAppPackageName.setVisibility(View.VISIBLE);
			}

			try {
				iAppIcon.setImageDrawable(pm.getApplicationIcon(mPackageName));
			} catch (Exception e) {}

			tCount.setText(String.valueOf(mCount));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The package is captured now, so a load keeps the package it was started for even if
	 * mPackageName changes before it runs.
	 */
	private void loadList(boolean init, boolean progressDialogVisible) {
		loadNotificationList = new LoadNotificationList(init, mPackageName, progressDialogVisible);
		TaskHelper.execute(loadNotificationList, "SERIAL_EXECUTOR");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle extras = intent.getExtras();

		if (extras != null) {
			// An intent carrying MENU_ACTION runs that action on the row at ITEM_POSITION and
			// leaves the current package unchanged. Any other intent switches to the package it
			// names and reloads the header and the list.
			menuAction = extras.getString("MENU_ACTION");
			itemPosition = extras.getInt("ITEM_POSITION", -1);

			if (Globals.isValidValue(menuAction)) {
				performMenuAction(menuAction, itemPosition);
			} else {
				mPackageName = extras.getString(EXTRA_SELECTED_PACKAGE_NAME, "");
				mAppName = extras.getString(EXTRA_SELECTED_APP_NAME, "");
				mCount = extras.getLong(EXTRA_COUNT, 0);

				toolbar_text.setText(mAppName);
				activity.setTitle(mAppName);

				selection = extras.getInt("POSITION", -1);

				loadViews();
				// The load scrolls as the initial one does, once the new package's rows are in:
				// to the position given, otherwise to the last row.
				loadList(true, true);
			}
		}
	}

	/**
	 * For non-premium users, adds one to the stored count of visits to this screen and keeps the
	 * new value in interstitialAccesses, so a stored 4 becomes 5.
	 */
	public void initAd() {
		if (!Globals.isPremiumUser(activity)) {
			try {
				// Count the accesses to this screen
				interstitialAccesses = Globals.loadIntPreferences("notifications_activity_accesses", "preferences", activity, 0) + 1;

				Globals.savePreferences("notifications_activity_accesses", interstitialAccesses, "preferences", activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Finds the row by position in the current list; -1, an out-of-range position or a list not
	 * yet loaded leaves service null, the last two through a caught exception. Unknown actions do
	 * nothing.
	 */
	private void performMenuAction(String menuAction, int itemPosition) {
		Service service = null;

		try {
			if (itemPosition != -1) {
				service = services.get(itemPosition);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		switch (menuAction) {
			case "DELETE":
				// onDeleteItem calls service.get_id() directly, so without a row nothing is deleted.
				if (service != null)
					onDeleteItem(service);
				break;
			case "ARCHIVE_NOTIFICATIONS":
				onArchiveNotifications(service);
				break;
		}
	}

	@SuppressLint("WrongConstant")
	private void onArchiveNotifications(Service service) {
		int maxArchivedNotifications = 500;

		long archivedCount = mDbHelper.getServicesCount("archived") + 1;

		if (archivedCount > maxArchivedNotifications) {
			// The limit message appears twice: a short centred toast, then a long one in the
			// default position.
			Toast t = Toast.makeText(activity, res.getString(R.string.archived_notifications_limit_reached).replace("#VALUE#", String.valueOf(maxArchivedNotifications)), Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();

			t = Toast.makeText(activity, res.getString(R.string.archived_notifications_limit_reached).replace("#VALUE#", String.valueOf(maxArchivedNotifications)), Toast.LENGTH_LONG);
			t.show();
		} else if (mDbHelper.addService(service, "archived") != -1) {
			Toast t = Toast.makeText(activity, res.getString(R.string.notifications_archived_successfully), Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		} else {
			Toast t = Toast.makeText(activity, res.getString(R.string.error), Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}

	/**
	 * Shows a new non-cancelable dialog or dismisses the current one; only the dialog held in
	 * pDialog is tracked.
	 */
	public void setProgressDialog(boolean visible) {
		if (visible) {
			try {
				// A load still showing its dialog gives way to this one.
				dismissProgressDialog();
				pDialog = new ProgressDialog(activity);
				pDialog.setMessage("Loading...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			dismissProgressDialog();
		}
	}

	/**
	 * Does nothing when no dialog was created or it is already hidden; also called from onStop so
	 * no dialog stays up once the screen is no longer visible.
	 */
	public void dismissProgressDialog() {
		try {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries the database in doInBackground and touches views only in onPreExecute and
	 * onPostExecute, which run on the UI thread.
	 */
	class LoadNotificationList extends AsyncTask<Long, String, String> {
		private boolean init = false;
		private String packageName = "";
		private boolean progressDialogVisible = false;
		/**
		 * Stays null when the query throws, and showServices then keeps the rows already shown.
		 */
		private List<Service> loaded;

		public LoadNotificationList(boolean init, String packageName, boolean progressDialogVisible) {
			this.init = init;
			this.packageName = packageName;
			this.progressDialogVisible = progressDialogVisible;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialogVisible) {
				setProgressDialog(true);
			}
		}

		@Override
		protected String doInBackground(Long... args) {
			try {
				if (Globals.isValidValue(packageName)) {
					// With a package name, the list is filtered to that package. Without one,
					// every notification is loaded, ordered by post time ascending. The list is
					// kept in the task and handed over on the UI thread in onPostExecute.
					loaded = mDbHelper.getAllServices(packageName, "notifications");
				} else {
					loaded = mDbHelper.getAllServices("notification_post_time", "ASC", "notifications");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Updates data on UI
			showServices(loaded);

			// On an initial load, scrolls to selection, or to the last row when it is -1: with 12
			// rows and no selection that is index 11. The adapter check skips scrolling while no
			// load has delivered rows.
			if (init && list.getAdapter() != null) {
				list.setSelection((selection != -1) ? selection : list.getAdapter().getCount() - 1);
			}

			// Dismissed even when no dialog was requested, which also closes one left by an
			// earlier load, since only pDialog is tracked.
			setProgressDialog(false);
		}
	}

	@SuppressLint("ResourceType")
	private void showDeleteDialogConfirmation(final Service clickedService) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete");
		builder.setMessage(res.getString(R.string.delete_notification_confirmation));
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			@SuppressLint("WrongConstant")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NotificationsActivity.this.onDeleteItem(clickedService);

				dialog.dismiss();
			}
		});
		builder.setNeutralButton(android.R.string.no, new CancelDialogListener());

		builder.create().show();
	}

	@SuppressLint("ResourceType")
	private void showDeleteAllDialogConfirmation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete All");
		builder.setMessage(res.getString(R.string.delete_all_notifications_confirmation));
		builder.setPositiveButton(android.R.string.yes, new DeleteAllListener());
		builder.setNeutralButton(android.R.string.no, new CancelDeleteAllListener());

		builder.create().show();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		releaseResources();
	}

	@Override
	protected void onStop() {
		super.onStop();

		dismissProgressDialog();
	}

	@Override
	public void releaseResources() {
		try {
			unregisterReceiver(notificationReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.notifications_menu, menu);

		return true;
	}

	/**
	 * Menu items act only once the list has an adapter, that is after a load has delivered rows.
	 * The method returns false whether or not an item was handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();

		if (adapter != null) {
			switch (item.getItemId()) {

				case R.id.lOpenApp:
					Globals.openApp(activity, mPackageName, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					break;
				case R.id.deleteAllServices:
					showDeleteAllDialogConfirmation();
					break;

			}
		}

		return false;
	}

	/**
	 * Positive button of the delete-all dialog: deletes, then closes.
	 */
	class DeleteAllListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			onDeleteAllItems();

			dialog.dismiss();
		}
	}

	class CancelDeleteAllListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	class CancelDialogListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * A null list, from a failed load, leaves the shown rows untouched. The first non-null list
	 * creates the adapter; later ones replace the services field the adapter reads and refresh it,
	 * which also updates the count.
	 */
	private void showServices(List<Service> services) {
		if (services != null) {
			this.services = services;

			if (list.getAdapter() == null) {
				list.setAdapter(new ListAdapter());
			} else {
				((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onAddItem(Service service) {
	}

	/**
	 * Called by Receiver, on the UI thread for a receiver registered as in onCreate; it needs
	 * services and the adapter to exist, so a load must have delivered rows first.
	 */
	@Override
	public void onAddItem(Service service, int deleteLimit) {
		// Drop the oldest entries before appending the new one
		if (deleteLimit > 0) {
			List<Service> tobeRemoved = new ArrayList<>();

			// Drops the first deleteLimit entries, which are the oldest when the list is in
			// ascending post-time order. For example, with 10 entries and deleteLimit 2, indices 0
			// and 1 are removed and the new service becomes the 9th item. There is no size check
			// here, so deleteLimit must not exceed services.size(), or get(i) throws.
			for (int i = 0; i < deleteLimit; i++) {
				Service item = services.get(i);
				tobeRemoved.add(item);
			}

			// removeAll uses equals() and drops every matching element, not only the first
			// deleteLimit occurrences. Entries equal to one of the collected items but sitting
			// later in the list go too.
			services.removeAll(tobeRemoved);
		}

		// Appended at the end, after any rows dropped above.
		services.add(service);

		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();

		dataSetChanged = true;
	}

	/**
	 * Deletes the row from the database by id, removes it from the list by equals(), refreshes the
	 * adapter and count, shows a toast and calls MainActivity.updateWidgets.
	 */
	@SuppressLint("WrongConstant")
	@Override
	public void onDeleteItem(Service service) {
		mDbHelper.deleteService(service.get_id(), "notifications");

		services.remove(service);

		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();

		dataSetChanged = true;

		Toast t = Toast.makeText(activity, res.getString(R.string.notifications_deleted_successfully), Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();

		MainActivity.updateWidgets(activity);
	}

	/**
	 * Passes mPackageName, the table and the package-name column to deleteGroupServices, then
	 * empties the in-memory list so the screen shows no rows.
	 */
	@SuppressLint("WrongConstant")
	@Override
	public void onDeleteAllItems() {
		mDbHelper.deleteGroupServices(mPackageName, "notifications", "notification_package_name");

		services.clear();

		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();

		dataSetChanged = true;

		Toast t = Toast.makeText(activity, res.getString(R.string.notifications_deleted_successfully), Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();

		MainActivity.updateWidgets(activity);
	}

	@Override
	public void onUpdateItem(Service service) {
	}

	@Override
	public void setBottomActionBarCustomStyle() {

	}

	@Override
	public void setCustomStyle(String colorName) {
	}

	/**
	 * Looks up the colour resource named colorName plus _500, so blue gives blue_500, and paints
	 * the framework action bar with it. Any exception, such as a missing colour or a null action
	 * bar, is swallowed, so the call may change nothing.
	 */
	@Override
	public void setActionBarCustomStyle(String colorName) {
		try {
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

			ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(getResources().getIdentifier(colorName + "_500", "color", getPackageName())));

			ActionBar actionBar = getActionBar();
			actionBar.setBackgroundDrawable(colorDrawable);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
		} catch (Exception e) {
		}
	}

	/**
	 * Tapping the header opens the selected app through Globals.openApp with
	 * FLAG_ACTIVITY_REORDER_TO_FRONT.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lOpenApp:
				Globals.openApp(activity, mPackageName, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				break;
		}
	}

	/**
	 * Keeps a row's views on the row's tag, so a recycled row skips the findViewById calls.
	 */
	static class ViewHolder {

		private TextView name, packageName, title, text, textLines, subText, tickerText, date, timeAgo;

		private ImageView icon, smallIcon;

	}

	private class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ListAdapter() {
			inflater = LayoutInflater.from(NotificationsActivity.this);
		}

		/**
		 * Reuses convertView when given and rebinds every field, setting each optional text's
		 * visibility from whether its value is valid, so a recycled row never keeps the previous
		 * row's visibility. An app whose label cannot be read shows empty text.
		 */
		@Override
		@SuppressLint("WrongConstant")
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				Service service = services.get(position);

				ViewHolder holder;

				if (convertView != null) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = inflater.inflate(R.layout.list_layout_new, parent, false);

					holder = new ViewHolder();

					holder.name = convertView.findViewById(R.id.name);

					holder.packageName = convertView.findViewById(R.id.packageName);

					holder.title = convertView.findViewById(R.id.title);

					holder.text = convertView.findViewById(R.id.text);

					holder.textLines = convertView.findViewById(R.id.textLines);

					holder.subText = convertView.findViewById(R.id.subText);

					holder.tickerText = convertView.findViewById(R.id.tickerText);

					holder.date = convertView.findViewById(R.id.date);

					holder.timeAgo = convertView.findViewById(R.id.timeAgo);

					holder.icon = convertView.findViewById(R.id.icon);

					holder.smallIcon = convertView.findViewById(R.id.smallIcon);

					convertView.setTag(holder);
				}

				try  {
					PackageManager pm = getPackageManager();
					try {
						holder.name.setText(pm.getApplicationLabel(pm.getApplicationInfo(service.getPackageName(), 0)));
					} catch (Exception e) {
						holder.name.setText("");
					}

					holder.packageName.setText(service.getPackageName());

					holder.title.setVisibility(Globals.isValidValue(service.getTitle()) ? View.VISIBLE : View.GONE);

					holder.title.setText(service.getTitle());

					holder.text.setVisibility(Globals.isValidValue(service.getText()) ? View.VISIBLE : View.GONE);

					holder.text.setText(service.getText());

					String[] strings = null;

					// A post time of 0 or less counts as unknown: strings stays null and both the
					// date and time-ago views are hidden.
					if (service.getPostTime() > 0) {
						strings = Globals.getTime(service.getPostTime(), activity, null, null, true);

						// Shows the first string returned by Globals.getTime with the second in
						// brackets.
						holder.date.setText(strings[0] + " (" + strings[1] + ")");
					}

					holder.date.setVisibility(Globals.isValidValue(strings) ? View.VISIBLE : View.GONE);

					holder.timeAgo.setText(DateHelper.getTimeAgo(service.getPostTime()));

					holder.timeAgo.setVisibility(service.getPostTime() > 0 ? View.VISIBLE : View.GONE);

					holder.textLines.setVisibility(Globals.isValidValue(service.getTextLines()) ? View.VISIBLE : View.GONE);

					holder.textLines.setText(service.getTextLines());

					holder.subText.setVisibility(Globals.isValidValue(service.getSubText()) ? View.VISIBLE : View.GONE);

					holder.subText.setText(service.getSubText());

					holder.tickerText.setVisibility(Globals.isValidValue(service.getTickerText()) ? View.VISIBLE : View.GONE);

					holder.tickerText.setText(service.getTickerText());

					// The stored large icon bytes are decoded and cropped to a circle; null bytes
					// or any exception while decoding or cropping fall back to the default icon.
					try {
						byte[] largeIcon = service.getLargeIcon();

						if (largeIcon != null) {
							holder.smallIcon.setImageBitmap(ImageHelper.getCircleBitmap(BitmapFactory.decodeByteArray(largeIcon, 0, largeIcon.length)));
						} else {
							holder.smallIcon.setImageResource(notificationIconDefault);
						}
					} catch (Exception e) {
						holder.smallIcon.setImageResource(notificationIconDefault);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

			tCount.setText(String.valueOf(getCount()));
		}

		/**
		 * Needs services to be non-null; the adapter is only created once a non-null list arrives.
		 */
		@Override
		public int getCount() {
			return services.size();
		}

		@Override
		public Object getItem(int position) {
			return services.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids change whenever entries before a row are
			// added or removed, and hasStableIds says so.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return (services == null || services.isEmpty());
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
	}

	private class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();

				// Extras missing altogether make getExtras() return null, and the catch below then
				// drops the whole broadcast.
				long id = intent.getExtras().getLong(EXTRA_SERVICE_ID, -1);

				int deleteLimit = intent.getExtras().getInt(EXTRA_DELETE_LIMIT, 0);

				// The service is looked up before the action is examined. A missing id defaults to
				// -1.
				Service service = mDbHelper.getService(id);

				switch (action) {

					case BROADCAST_NEW_NOTIFICATION:

						dataSetChanged = true;

						// Notifications for other packages are not added, but dataSetChanged is
						// still set.
						if (service.getPackageName().equals(mPackageName)) {
							onAddItem(service, deleteLimit);
						}

						break;

					case BROADCAST_REFRESH:

						dataSetChanged = true;

						// The table was renumbered, so the id no longer finds the row: the package
						// comes from the broadcast itself.
						if (mPackageName.equals(intent.getExtras().getString("package_name"))) {
							// Reloads with the dialog and scrolls to selection, or to the last
							// row.
							loadList(true, true);
						}

						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
