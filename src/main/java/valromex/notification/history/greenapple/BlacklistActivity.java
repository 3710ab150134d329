/*
 * Shows the stored blacklist of app packages and lets the user delete one entry by long-press, or
 * all entries from the options menu. onCreate styles the action bar and may add a banner ad whose
 * request type follows the "ads_const" preference. It then starts LoadNotificationList, which
 * reads the blacklist through DatabaseOpenHelper off the UI thread into the shared services field.
 * showServices then attaches or refreshes the inner ListAdapter, which reads services directly and
 * resolves each package's label and icon through PackageManager. Deletions update the database
 * first, then the in-memory list, then the adapter, and finally raise the static dataSetChanged
 * flag.
 */
package valromex.notification.history.greenapple;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

import valromex.notification.history.greenapple.util.Globals;
import valromex.notification.history.greenapple.util.TaskHelper;

/**
 * List of blacklisted application packages.
 */
public class BlacklistActivity extends ListActivity implements ActivityDynamics, AppListDynamics, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    public static final String TAG = "BlacklistActivity";
    /**
     * Public static flag set to true by both delete paths; nothing in this class ever sets it back
     * to false.
     */
    public static boolean dataSetChanged = false;
    Activity activity;
    Resources res;
    String menuAction;
    int notificationIconDefault;
    int appIconDefault;
    RelativeLayout layout;
    /**
     * Most recent load task; each loadList call replaces it with a new instance, because an
     * AsyncTask can be executed only once.
     */
    LoadNotificationList loadNotificationList = null;
    /**
     * Backing list for ListAdapter and the delete handlers; it stays null until the first
     * successful load and each load replaces it wholesale.
     */
    List<App> services = null;
    SharedPreferences spref;
    /**
     * Copy of the "ads_const" preference read in onCreate: 0 sends a plain ad request, any other
     * value adds the non-personalized extras; ChangeConsent_Activity writes 0 or 1 under this key.
     */
    int ads_const = 0;
    /**
     * The progress dialog shown while the blacklist is loading
     */
    private ProgressDialog pDialog;
    private DatabaseOpenHelper mDbHelper;

    /**
     * Builds the AdMob network extras with "npa" set to "1", the AdMob flag that asks for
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
        // Must run before setContentView, because Window.requestFeature throws once content has
        // been set; "red" resolves to the color resource red_500.
        setActionBarCustomStyle("red");
        setContentView(R.layout.activity_blacklist);

        spref = getSharedPreferences("pref_ads", MODE_PRIVATE);
        ads_const = spref.getInt("ads_const", 0);
        layout = findViewById(R.id.adView);
        // Any failure while setting up the ad is swallowed, so the blacklist still loads when the
        // banner cannot be created.
        if (GreenApple_Const.isActive_adMob) {
            try {
                // Both branches add the same smart banner to the adView container and differ only
                // in the request: a stored 0 sends a plain request, while 1 or any other value
                // attaches the non-personalized extras.
                if (ads_const == 0) {
                    final AdView mAdView = new AdView(this);
                    mAdView.setAdSize(AdSize.SMART_BANNER);
                    mAdView.setAdUnitId(GreenApple_Const.BANNER_AD_PUB_ID);
                    layout.addView(mAdView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                } else {
                    final AdView mAdView = new AdView(this);
                    mAdView.setAdSize(AdSize.SMART_BANNER);
                    mAdView.setAdUnitId(GreenApple_Const.BANNER_AD_PUB_ID);
                    layout.addView(mAdView);
                    AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
                    mAdView.loadAd(adRequest);
                }
            } catch (Exception er) {
            }
        }
        registerForContextMenu(getListView());
        // The helper must exist before loadList runs, because the background task reads the
        // blacklist through it.
        mDbHelper = new DatabaseOpenHelper(this);
        activity = this;
        res = getResources();
        // Resources are looked up by their full resource name; getIdentifier returns 0 when a name
        // is not found.
        notificationIconDefault = res.getIdentifier("valromex.notification.history.greenapple:drawable/ic_info_black_18dp", null, null);
        // appIconDefault is the fallback image that getView shows when a package's icon cannot be
        // loaded.
        appIconDefault = res.getIdentifier("valromex.notification.history.greenapple:drawable/ic_block_black_36dp", null, null);
        // The first load jumps to the last row and shows the blocking progress dialog.
        loadList(true, true);
        getListView().setOnItemClickListener(this);
        getListView().setOnItemLongClickListener(this);
    }

    /**
     * Each call creates a fresh LoadNotificationList and hands it to TaskHelper under the
     * "SERIAL_EXECUTOR" label; the two flags reach the task's pre-execute and post-execute steps.
     */
    private void loadList(boolean scrollToLast, boolean showProgress) {
        loadNotificationList = new LoadNotificationList(scrollToLast, showProgress);
        TaskHelper.execute(loadNotificationList, "SERIAL_EXECUTOR");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.getExtras();
    }

    /**
     * This method is a toggle for showing and hiding the {@link ProgressDialog}
     *
     * @param active true to show the dialog, false to dismiss it
     */
    public void setProgressDialog(boolean active) {
        // A new dialog is created on every show; pDialog keeps only the latest one, and that is
        // the one dismissProgressDialog closes.
        if (active) {
            try {
                // The dialog is built on the activity field, so onCreate must have set activity
                // before this runs.
                pDialog = new ProgressDialog(activity);
                pDialog.setMessage("Loading...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            } catch (Exception er) {
                er.printStackTrace();
            }
        } else {
            dismissProgressDialog();
        }
    }

    /**
     * This method dismisses the {@link ProgressDialog}
     */
    public void dismissProgressDialog() {
        try {
            // The null check and the showing check let this be called from onStop and from the end
            // of the task even when no dialog was opened.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes services directly, as ListAdapter.getItem does; returning true
        // consumes the press, so no normal click follows it.
        final App service = services.get(position);
        showDeleteDialogConfirmation(service);
        return true;
    }

    @SuppressLint("ResourceType")
    private void showDeleteDialogConfirmation(final App clickedService) {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        deleteDialog.setTitle("Delete");
        deleteDialog.setMessage(res.getString(R.string.delete_blacklist_package_confirmation));
        deleteDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDeleteItem(clickedService);
                dialog.dismiss();
            }
        });

        deleteDialog.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        deleteDialog.create().show();
    }

    @SuppressLint("ResourceType")
    private void showDeleteAllDialogConfirmation() {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        deleteDialog.setTitle("Delete All");
        deleteDialog.setMessage(res.getString(R.string.delete_blacklist_confirmation));
        deleteDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDeleteAllItems();
                dialog.dismiss();
            }
        });

        deleteDialog.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        deleteDialog.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps a progress dialog from staying attached after the activity stops,
        // for example while a load is still running.
        dismissProgressDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.blacklist_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete-all sits inside the adapter check, so it does not react before the first
        // successful load; Home always closes the screen.
        ListAdapter listAdapter = (ListAdapter) getListAdapter();
        if (listAdapter != null || item.getItemId() == android.R.id.home) {
            switch (item.getItemId()) {
                // setActionBarCustomStyle enables Home as the up arrow; here it simply closes the
                // screen.
                case android.R.id.home: {
                    finish();
                }
                break;
                case R.id.deleteAllServices: {
                    // The delete-all confirmation is offered only when Globals.isValidValue
                    // accepts the current list.
                    if (Globals.isValidValue(services)) {
                        showDeleteAllDialogConfirmation();
                    }
                }
                break;
            }
        }
        // Returns false for every item, including the ones handled above.
        return false;
    }

    /**
     * A null list is ignored and the previous data stays, so a failed database read changes
     * nothing on screen. The adapter reads services itself, so the first call only has to attach
     * it and later calls only have to notify it.
     */
    private void showServices(List<App> items) {
        if (items != null) {
            services = items;
            if (getListAdapter() == null) {
                setListAdapter(new ListAdapter());
            } else {
                ListAdapter listAdapter = (ListAdapter) getListAdapter();
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onDeleteItem(App clickedApp) {
        // The database row goes first, keyed by the App id and the "blacklist" argument, and then
        // the same object leaves the in-memory list.
        mDbHelper.deleteService(clickedApp.get_id(), "blacklist");
        // List.remove matches by equals, and the object was taken from services itself, so it
        // finds that entry.
        services.remove(clickedApp);
        ((ListAdapter) getListAdapter()).notifyDataSetChanged();
        dataSetChanged = true;
        Toast toast = Toast.makeText(activity, res.getString(R.string.blacklist_package_deleted_successfully), Toast.LENGTH_SHORT);
        // The confirmation toast is centred on the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onDeleteAllItems() {
        // Clears every "blacklist" entry in the database, then empties the shared list in place,
        // so the adapter, which holds no copy, shows no rows.
        mDbHelper.deleteAllServices("blacklist");
        services.clear();
        ((ListAdapter) getListAdapter()).notifyDataSetChanged();
        dataSetChanged = true;
        Toast toast = Toast.makeText(activity, res.getString(R.string.blacklist_deleted_successfully), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void setCustomStyle(String actionbarColor) {
    }

    @Override
    public void setActionBarCustomStyle(String actionbarColor) {
        try {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            // Resolves the color by name as the given prefix plus "_500" (for example, "red"
            // becomes red_500). Any failure, including a null action bar, is swallowed and the
            // default style remains.
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(getResources().getIdentifier(actionbarColor + "_500", "color", getPackageName())));
            ActionBar actionBar = getActionBar();
            actionBar.setBackgroundDrawable(colorDrawable);

            // Shows the up arrow that onOptionsItemSelected handles as android.R.id.home, and
            // shows the title with no icon or logo.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
        } catch (Exception er) {
        }
    }

    @Override
    public void setBottomActionBarCustomStyle() {
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Stored as the row's tag, so a recycled row reuses these views without calling findViewById
     * again.
     */
    static class ViewHolder {

        private TextView name;

        private TextView packageName;

        private ImageView icon;

    }

    private class ListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ListAdapter() {
            this.inflater = LayoutInflater.from(BlacklistActivity.this);
        }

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
            // The row position serves as the item id.
            return position;
        }

        @Override
        public boolean isEmpty() {
            // A null list and an empty list both count as empty.
            return services == null || services.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which shift when an entry is deleted.
            return false;
        }

        @Override
        @SuppressLint("WrongConstant")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            App app = null;
            try {
                app = services.get(position);
                // A recycled row already carries its ViewHolder as its tag; otherwise the row is
                // inflated once and its views are cached.
                if (convertView != null) {
                    viewHolder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.list_item_app, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.name = convertView.findViewById(R.id.name);
                    viewHolder.packageName = convertView.findViewById(R.id.packageName);
                    viewHolder.icon = convertView.findViewById(R.id.icon);
                    convertView.setTag(viewHolder);
                }
                PackageManager manager = getPackageManager();
                String applicationLabel = "";
                // getApplicationInfo throws for a package that is not installed; the label then
                // keeps its initial value, and the name row's visibility is decided by
                // Globals.isValidValue.
                try {
                    applicationLabel = manager.getApplicationLabel(manager.getApplicationInfo(app.getPackageName(), 0)).toString();
                } catch (Exception er) {
                }
                viewHolder.name.setText(applicationLabel);
                viewHolder.name.setVisibility(Globals.isValidValue(applicationLabel) ? View.VISIBLE : View.GONE);

                String pkg = app.getPackageName();
                viewHolder.packageName.setText(pkg);
                viewHolder.packageName.setVisibility(Globals.isValidValue(pkg) ? View.VISIBLE : View.GONE);

                // getApplicationIcon fails the same way for a missing package, and the row then
                // shows appIconDefault.
                try {
                    Drawable icon = manager.getApplicationIcon(app.getPackageName());
                    viewHolder.icon.setImageDrawable(icon);
                } catch (Exception er) {
                    viewHolder.icon.setImageResource(appIconDefault);
                }
            } catch (Exception exx) {
                exx.printStackTrace();
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Loads the blacklist: onPreExecute and onPostExecute run on the UI thread, and doInBackground
     * runs on a worker thread. The data travels through the services field, while the String
     * result is always null.
     */
    class LoadNotificationList extends AsyncTask<Long, String, String> {
        private boolean scrollToLast = false;
        private boolean showProgress = false;

        public LoadNotificationList(boolean scrollToLast, boolean showProgress) {
            this.scrollToLast = scrollToLast;
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog appears only when loadList asked for it.
            if (showProgress)
                setProgressDialog(true);
        }

        @Override
        protected String doInBackground(Long... args) {
            try {
                // Writes straight into the shared field; on an exception services keeps its
                // previous value, which is null before the first successful load.
                services = mDbHelper.getBlacklist();
            } catch (Exception er) {
                er.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showServices(services);
            if (scrollToLast) {
                // Selecting count minus one moves the list to its final row; nothing is selected
                // while no adapter is attached.
                if (getListView().getAdapter() != null)
                    getListView().setSelection(getListView().getAdapter().getCount() - 1);
            }
            // The dialog is closed whether or not the load succeeded.
            setProgressDialog(false);
        }
    }
}
