/*
 * Lists stored notifications grouped by app and lets the user open, export, archive, blacklist or
 * delete each group. Loading starts in onCreate, onResume and the refresh menu item through
 * LoadNotificationList, which reads the groups off the UI thread and hands them to showServices,
 * the single place that installs or refreshes ListAdapter. Afterwards, broadcasts for new
 * notifications append or reload groups, and intents carrying MENU_ACTION and ITEM_POSITION run
 * row actions. The services field is the state shared by the adapter, the click handler and every
 * action. The database helper and the broadcast receiver are created in onCreate and released in
 * onDestroy.
 */
package valromex.notification.history.greenapple;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

import valromex.notification.history.greenapple.util.DateHelper;
import valromex.notification.history.greenapple.util.Globals;
import valromex.notification.history.greenapple.util.NotificationHelper;
import valromex.notification.history.greenapple.util.TaskHelper;

public class MainActivity extends AppCompatActivity implements ActivityDynamics, GroupListDynamics, AdapterView.OnItemClickListener {

    public static final String TAG = "MainActivity";
    public static final String EXTRA_SERVICE_PACKAGE_NAME = "package_name";
    public static final String EXTRA_NEW_GROUP = "new_group";

    String menuAction;
    int itemPosition;
    ListView list;
    Toolbar toolbar;
    List<Group> services;
    Resources res;
    int notificationIconDefault;
    int appIconDefault;
    Notification notification;
    /**
     * Set to true after a single group or every group is deleted; being static, it is shared by
     * all instances rather than held per activity.
     */
    public static boolean dataSetChanged;
    private BroadcastReceiver notificationReceiver;
    private ProgressDialog pDialog;
    private DatabaseOpenHelper mDbHelper;
    /**
     * The most recently started load task; each loadList call replaces it with a new task.
     */
    LoadNotificationList loadNotificationList = null;
    Activity activity;
    SharedPreferences spref;
    /**
     * Stored ad consent choice from "pref_ads"; zero, also the default when nothing is stored,
     * sends a plain ad request, and any other value adds the non-personalized extras.
     */
    int ads_const;
    RelativeLayout layout;
    AdView adView;


    /**
     * Builds the AdMob network extras with "npa" set to "1", the AdMob flag that requests
     * non-personalized ads.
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
        // Runs before setContentView because Window.requestFeature must be called before any
        // content is added; called later it would throw, and setActionBarCustomStyle swallows
        // that.
        setActionBarCustomStyle("blue");
        setContentView(R.layout.main);


        // setStatusBarColor exists only from Lollipop on, and the color takes effect only once the
        // window draws the system bar backgrounds and the translucent-status flag is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_color));
        }
        spref = getSharedPreferences("pref_ads", MODE_PRIVATE);
        ads_const = spref.getInt("ads_const", 0);
        layout = findViewById(R.id.adView);
        // Both branches build the same smart banner inside the adView container and differ only in
        // the request extras; any exception is swallowed so a failing ad never stops the rest of
        // onCreate.
        if (GreenApple_Const.isActive_adMob) {
            try {
                if (ads_const == 0) {
                    adView = new AdView(MainActivity.this);
                    adView.setAdSize(AdSize.SMART_BANNER);
                    adView.setAdUnitId(GreenApple_Const.BANNER_AD_PUB_ID);
                    layout.addView(adView);
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    adView.loadAd(adRequest);
                } else {
                    adView = new AdView(MainActivity.this);
                    adView.setAdSize(AdSize.SMART_BANNER);
                    adView.setAdUnitId(GreenApple_Const.BANNER_AD_PUB_ID);
                    layout.addView(adView);
                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                            .build();
                    adView.loadAd(adRequest);
                }
            } catch (Exception e) {
            }

        }
        list = findViewById(R.id.list);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The toolbar's navigation arrow closes this activity instead of navigating up.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        registerForContextMenu(list);
        mDbHelper = new DatabaseOpenHelper(this);
        // The receiver is registered here and unregistered in releaseResources from onDestroy, so
        // it delivers new-notification broadcasts for this instance's whole lifetime.
        notificationReceiver = new Receiver();

        IntentFilter intentFilter = new IntentFilter("valromex.notification.history.greenapple.NEW_NOTIFICATION");
        registerReceiver(notificationReceiver, intentFilter);

        activity = this;
        res = getResources();
        // A fully qualified "package:type/name" string lets getIdentifier run with null type and
        // package; if the drawable is absent the result is 0.
        appIconDefault = res.getIdentifier("valromex.notification.history.greenapple:drawable/ic_block_black_36dp", null, null);

        // The first load scrolls to the last row and shows the progress dialog.
        loadList(true, true);
        list.setOnItemClickListener(this);

        // Ask for notification access while this app is not an enabled listener
        String enabledListeners = Settings.Secure.getString(this.getContentResolver(),
                "enabled_notification_listeners");
        // The secure setting may be absent, giving null, which is treated the same as this package
        // not being listed; the check is a substring match on the package name.
        if (enabledListeners == null || !enabledListeners.contains(this.getApplicationContext().getPackageName())) {
            final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.setting_permission_dailog);
            LinearLayout lin_setting = dialog.findViewById(R.id.lin_setting);
            lin_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                }
            });
            dialog.show();
        }


        // Clears the other screen's change flag so onResume does not reload straight after this
        // first load.
        NotificationsActivity.dataSetChanged = false;

        // The first launch asks for the ad consent once; later launches keep the stored choice.
        PrefManager prefManager = new PrefManager(this);
        if (prefManager.isFirstTimeLaunch()) {
            prefManager.setFirstTimeLaunch(false);
            startActivity(new Intent(this, ChangeConsent_Activity.class));
        }

    }

    /**
     * Each call builds a fresh task, because an AsyncTask can run only once, and passes it with
     * the name "SERIAL_EXECUTOR" to TaskHelper.
     */
    private void loadList(boolean scroll, boolean animate) {

        loadNotificationList = new LoadNotificationList(scroll, animate);
        TaskHelper.execute(
                loadNotificationList, "SERIAL_EXECUTOR");
    }

    /**
     * Handles row-action intents delivered to this instance; extras without a valid MENU_ACTION
     * are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            menuAction = extras.getString("MENU_ACTION");
            // -1 means no row was given; performMenuAction then does nothing.
            itemPosition = extras.getInt("ITEM_POSITION", -1);
            if (Globals.isValidValue(menuAction)) {
                performMenuAction(menuAction, itemPosition);
            }
        }
    }

    /**
     * Maps a MENU_ACTION string from an intent to a row action; an index outside services is
     * caught and leaves the group null, and no action runs without a group.
     */
    private void performMenuAction(String menuAction, int itemPosition) {
        Group clickedService = null;
        try {
            if (itemPosition != -1) {
                clickedService = services.get(itemPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (clickedService == null)
            return;
        // Any MENU_ACTION string not matched below falls through, and nothing happens.
        if (menuAction.equals("OPEN_APP")) {
            Globals.openApp(activity, clickedService.getPackageName(), Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else if (menuAction.equals("DELETE")) {
            onDeleteItem(clickedService);
        } else if (menuAction.equals("EXPORT_NOTIFICATIONS")) {
            onExportNotifications(clickedService.getPackageName());
        } else if (menuAction.equals("ARCHIVE_NOTIFICATIONS")) {
            onArchiveNotifications(clickedService.getPackageName(), clickedService.getCount());
        } else if (menuAction.equals("ADD_TO_THE_BLACKLIST")) {
            showAddPackageToBlacklistDialogConfirmation(clickedService);
        }
    }

    @SuppressLint("WrongConstant")
    private void onArchiveNotifications(String selectedPackageName, long selectedPackageCount) {
        // The archive cap counts what is already archived plus the whole group: with 480 archived,
        // a group of 30 gives 510 and is refused, while a group of 20 gives exactly 500 and is
        // archived.
        int archivedNotificationsCount = (int) (mDbHelper.getServicesCount("archived")
                + selectedPackageCount);
        if (archivedNotificationsCount > 500) {
            // The "#VALUE#" placeholder in the string resource is filled with the same 500 limit
            // used in the check.
            Toast toast = Toast.makeText(activity, res.getString(R.string.archived_notifications_limit_reached)
                    .replace("#VALUE#", String.valueOf(500)), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // The boolean result from the helper decides between the success toast and the error
            // toast.
            boolean exists = mDbHelper.archiveNotifications(selectedPackageName);
            if (exists) {
                Toast toast = Toast.makeText(activity, res.getString(R.string.notifications_archived_successfully),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                Toast toast = Toast.makeText(activity, res.getString(R.string.error),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }


    /**
     * Exports the notifications stored for one package.
     */
    private void onExportNotifications(String packageName) {
        List<Service> clickedServices = mDbHelper.getAllServices(packageName, "notifications");
        shareNotifications(clickedServices, activity);
    }


    /**
     * Exports every stored notification, ordered by post time from oldest to newest.
     */
    private void onExportHistory() {
        List<Service> clickedServices = mDbHelper.getAllServices("notification_post_time",
                "ASC", "notifications");


        shareNotifications(clickedServices, activity);
    }

    @SuppressLint("WrongConstant")
    public static void shareNotifications(List<Service> clickedServices, Activity activity) {
        final Resources res = activity.getResources();
        String notificationsSummary = NotificationHelper.getNotificationSummary(clickedServices, activity);
        if (Globals.isValidValue(notificationsSummary)) {
            Globals.startExternalActivity(notificationsSummary, activity);
        } else {
            Toast toast = Toast.makeText(activity, res.getString(R.string.error),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Passing true creates and shows a new non-cancelable dialog each time, and passing false
     * dismisses the current one; show failures, for example once the activity's window is gone,
     * are only printed.
     */
    public void setProgressDialog(boolean isActive) {
        if (isActive) {
            try {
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
     * pDialog stays null until a dialog is first shown, and dismissing is skipped unless it is
     * showing, so this is harmless to call at any point, as onStop and every finished load do.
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
     * onPreExecute shows the optional progress dialog on the UI thread, doInBackground queries the
     * grouped services, and onPostExecute hands the result to showServices, scrolls if asked and
     * closes the dialog; the string result is unused.
     */
    class LoadNotificationList extends AsyncTask<Long, String, String> {
        private boolean scroll = false;
        private boolean progressDialogVisible = false;
        private List<Group> loaded;

        public LoadNotificationList(boolean scroll, boolean progress) {
            this.scroll = scroll;
            this.progressDialogVisible = progress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialogVisible) {
                setProgressDialog(true);
            }
        }

        @Override
        protected String doInBackground(Long... l) {
            try {
                // Kept in the task until onPostExecute hands it over on the UI thread; on failure
                // it stays null.
                loaded = mDbHelper.getAllGroupedServices("notifications");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showServices(loaded);
            // Scrolling selects the last row, so a list of 12 groups selects index 11.
            if (scroll && list.getAdapter() != null)
                list.setSelection(list.getAdapter().getCount() - 1);
            // Runs even when no dialog was shown, which dismissProgressDialog allows.
            setProgressDialog(false);
        }
    }

    /**
     * A null result, as left by a failed query, keeps the current list. The adapter reads the
     * services field directly, so the first load creates it and later loads only notify it after
     * the field is replaced.
     */
    private void showServices(List<Group> services) {
        if (services != null) {
            this.services = services;
            if (list.getAdapter() == null) {
                list.setAdapter(new ListAdapter());
            } else {
                ((ListAdapter) list.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the detail screen for the tapped group with its package name, its title (the app label
     * stored by getView) and its notification count.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle extras = new Bundle();
        extras.putString("extra_key_selected_package_name", services.get(position).getPackageName());
        extras.putString("extra_key_selected_app_name", services.get(position).getTitle());
        extras.putLong("extra_count", services.get(position).getCount());
        Globals.startGenericActivity(activity, extras, Intent.FLAG_ACTIVITY_NEW_TASK, NotificationsActivity.class);
    }

    /**
     * The group for the package is read straight from the database and appended as the last row.
     */
    @Override
    public void onAddItem(String packageName) {
        services.add(mDbHelper.getGroupedService(packageName));
        ((ListAdapter) list.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Shows each group as app label, latest text, date, relative age, icon and count, always
     * reading rows from the outer services field.
     */
    private class ListAdapter extends BaseAdapter { // Extend Base Adapter
        private LayoutInflater inflater = LayoutInflater.from(MainActivity.this);

        public ListAdapter() {
        }

        @SuppressLint({"WrongConstant", "SetTextI18n"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            try {
                Group entry = services.get(position);

                // Reuses a recycled row and its ViewHolder when one is given, so findViewById runs
                // only when a row is first inflated.
                if (view == null) {
                    view = inflater.inflate(R.layout.list_item_group, parent, false);
                    holder = new ViewHolder();
                    holder.name = view.findViewById(R.id.name);
                    holder.packageName = view.findViewById(R.id.packageName);
                    holder.title = view.findViewById(R.id.title);
                    holder.text = view.findViewById(R.id.text);
                    holder.date = view.findViewById(R.id.date);
                    holder.timeAgo = view.findViewById(R.id.timeAgo);
                    holder.icon = view.findViewById(R.id.icon);
                    holder.count = view.findViewById(R.id.count);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }



                // The label comes from the package manager; if the lookup fails, for example for
                // an uninstalled package, the name stays empty and its view is hidden.
                final PackageManager pm = getPackageManager();
                String applicationName = "";
                try {
                    ApplicationInfo ai = pm.getApplicationInfo(entry.getPackageName(), 0);
                    applicationName = pm.getApplicationLabel(ai).toString();
                } catch (Exception e) {
                }
                holder.name.setText(applicationName);
                holder.name.setVisibility(Globals.isValidValue(applicationName) ? View.VISIBLE : View.GONE);
                // The label is written back into the group so that onItemClick passes the same
                // name that is shown.
                entry.setTitle(applicationName);
                holder.text.setVisibility(Globals.isValidValue(entry.getText()) ? View.VISIBLE : View.GONE);
                holder.text.setText(entry.getText());
                String[] times = null;
                // A post time of zero or less leaves times null, which hides the date line;
                // otherwise it reads as the first part followed by the second in parentheses.
                if (entry.getPostTime() > 0) {
                    times = Globals.getTime(entry.getPostTime(), activity, null, null, true);
                    holder.date.setText(times[0] + " (" + times[1] + ")");
                }
                holder.date.setVisibility(Globals.isValidValue(times) ? View.VISIBLE : View.GONE);
                holder.timeAgo.setText(DateHelper.getTimeAgo(entry.getPostTime()));
                holder.timeAgo.setVisibility(entry.getPostTime() > 0 ? View.VISIBLE : View.GONE);
                try {
                    // Falls back to the block icon found in onCreate when the app icon cannot be
                    // loaded.
                    Drawable appIcon = pm.getApplicationIcon(entry.getPackageName());
                    holder.icon.setImageDrawable(appIcon);
                } catch (Exception e) {
                    holder.icon.setImageResource(appIconDefault);
                }

                holder.count.setVisibility(entry.getCount() > 0 ? View.VISIBLE : View.GONE);
                String count = String.valueOf(entry.getCount());
                // Single-digit counts get a leading zero, so 7 shows as "07" while 10 and above
                // show unchanged; a count of zero hides the view.
                if (count.equals("1") || count.equals("2") || count.equals("3") || count.equals("4") || count.equals("5") || count.equals("6") || count.equals("7") || count.equals("8") || count.equals("9")) {
                    holder.count.setText("0" + String.valueOf(entry.getCount()));
                } else {
                    holder.count.setText(String.valueOf(entry.getCount()));
                }
                return view;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEmpty() {
            // Treats a null list as empty.
            return services == null || services.isEmpty();
        }

        /**
         * services is set before the adapter is first created in showServices, so it is never null
         * here.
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * The argument is ignored: the whole grouped list is read again synchronously and the adapter
     * refreshed, which is how the receiver refreshes an existing group's count and latest text.
     */
    @Override
    public void onUpdateItem(Group updatedClickedService) {
        services = mDbHelper.getAllGroupedServices("notifications");
        ((ListAdapter) list.getAdapter()).notifyDataSetChanged();
    }


    /**
     * Deletes every notification row whose package name matches, drops the group from the list,
     * sets dataSetChanged and confirms with a toast.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onDeleteItem(Group clickedService) {
        mDbHelper.deleteGroupServices(clickedService.getPackageName(), "notifications",
                "notification_package_name");
        services.remove(clickedService);
        ((ListAdapter) list.getAdapter()).notifyDataSetChanged();
        dataSetChanged = true;
        Toast toast = Toast.makeText(activity, res.getString(R.string.notifications_deleted_successfully),
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        updateWidgets(activity);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onDeleteAllItems() {
        mDbHelper.deleteAllServices("notifications");
        services.clear();
        ((ListAdapter) list.getAdapter()).notifyDataSetChanged();
        dataSetChanged = true;
        Toast toast = Toast.makeText(activity, res.getString(R.string.notifications_deleted_successfully),
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        updateWidgets(activity);
    }

    static class ViewHolder {
        private TextView name;
        private TextView packageName;
        private TextView title;
        private TextView text;
        private TextView date;
        private TextView timeAgo;
        private ImageView icon;
        private TextView count;
    }


    /**
     * Handles the new-notification broadcast: a new group is appended through onAddItem, and
     * anything else reloads the whole list. A missing EXTRA_NEW_GROUP counts as a new group, and
     * any exception, such as absent extras or action, is printed and dropped.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                switch (action) {
                    case "valromex.notification.history.greenapple.NEW_NOTIFICATION":
                        String packageName = intent.getExtras().getString(EXTRA_SERVICE_PACKAGE_NAME, "");
                        boolean newGroup = intent.getExtras().getBoolean(EXTRA_NEW_GROUP, true);
                        if (newGroup) {
                            onAddItem(packageName);
                        } else {
                            onUpdateItem(null);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the notifications screen has flagged changes, then clears the flag so
        // the next resume does not reload again.
        if (NotificationsActivity.dataSetChanged) {
            loadList(true, true);
            NotificationsActivity.dataSetChanged = false;
        }
    }

    @Override
    protected void onDestroy() {
        // The banner, if one was created, is destroyed before the receiver is released.
        super.onDestroy();
        if (adView != null)
            adView.destroy();
        releaseResources();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any progress dialog when the activity leaves the screen.
        dismissProgressDialog();
    }

    @Override
    public void releaseResources() {
        NotificationsActivity.dataSetChanged = false;
        try {
            // unregisterReceiver throws if the receiver is not registered, so the failure is only
            // printed.
            unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Until the first load has installed an adapter, every menu item is ignored; the method
        // returns false in every case.
        ListAdapter listAdapter = (ListAdapter) list.getAdapter();
        if (listAdapter != null) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                case R.id.refresh:
                    loadList(true, true);
                    break;
                case R.id.exportHistory:
                    onExportHistory();
                    break;
                case R.id.blacklist:
                    Globals.startGenericActivity(activity, null, Intent.FLAG_ACTIVITY_NEW_TASK, BlacklistActivity.class);
                    break;
                case R.id.deleteAllServices:
                    // The delete-all confirmation appears only when Globals.isValidValue accepts
                    // the current list.
                    if (Globals.isValidValue(services)) {
                        showDeleteAllDialogConfirmation();
                    }
                    break;
                case R.id.settings:
                    Globals.startGenericActivity(activity, null, Intent.FLAG_ACTIVITY_NEW_TASK, SettingsActivity.class);
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    @SuppressLint("ResourceType")
    private void showDeleteAllDialogConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete All");
        builder.setMessage(res.getString(R.string.delete_all_notifications_confirmation));
        builder.setPositiveButton(android.R.string.yes, new DeleteAllPositiveListener());
        builder.setNeutralButton(android.R.string.no, new DismissListener());
        builder.create().show();
    }

    @SuppressLint("ResourceType")
    private void showAddPackageToBlacklistDialogConfirmation(final Group clickedService) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.add_to_the_blacklist));
        builder.setMessage(res.getString(R.string.ignore_future_notifications_package_confirmation));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onAddPackageToBlacklist(clickedService);
                dialog.dismiss();
            }

        });
        builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.create().show();
    }

    @SuppressLint("WrongConstant")
    private void onAddPackageToBlacklist(Group clickedService) {
        // A package already on the blacklist is reported instead of being inserted a second time.
        boolean exists = mDbHelper.packageExists(clickedService.getPackageName(), "blacklist",
                "package_name");
        if (exists) {
            Toast toast = Toast.makeText(activity, res.getString(R.string.exists),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            long rowId = mDbHelper.addAppToTheBlacklist(new App(clickedService.getPackageName()));
            // A row id of -1 from the insert is treated as failure and shows the error toast.
            if (rowId == -1) {
                Toast toast = Toast.makeText(activity, res.getString(R.string.error),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                Toast toast = Toast.makeText(activity, res.getString(R.string.ignore_future_notifications_package_alert),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    class DeleteAllPositiveListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onDeleteAllItems();
            dialog.dismiss();
        }
    }

    class DismissListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Has an empty body, so the calls after deletions have no effect.
     */
    public static void updateWidgets(Context context) {
    }

    @Override
    public void setCustomStyle(String themeName) {
    }

    /**
     * Colors the platform action bar from the color resource named after the theme, so "blue"
     * looks up "blue_500". Any failure, such as a missing color or no platform action bar, is
     * swallowed.
     */
    @Override
    public void setActionBarCustomStyle(String themeName) {
        try {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            int color_res_id = getResources().getIdentifier(themeName + "_500",
                    "color", getPackageName());
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(color_res_id));
            ActionBar actionBar = getActionBar();
            actionBar.setBackgroundDrawable(colorDrawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
        } catch (Exception e) {
        }
    }

    @Override
    public void setBottomActionBarCustomStyle() {

    }
}
