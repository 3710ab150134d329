/*
 * Settings screen for the "max_notifications" preference, which NotificationService reads as the
 * per-package cap. A seek bar sets the value, offset by 50: progress p stores p + 50, so the
 * default of 300 sits at progress 250. The restore menu item and the restore button both reset the
 * value to 300. Each save sets the static settingsChanged flag. When
 * GreenApple_Const.isActive_adMob is set, a banner ad is added, using a non-personalized request
 * if the stored ads_const is not 0.
 */
package valromex.notification.history.greenapple;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import valromex.notification.history.greenapple.util.Globals;

public class SettingsActivity extends Activity implements View.OnClickListener, ActivityDynamics {
	
	/**
	 * Assigned in onCreate and used by initViews and restoreSettings as the context for
	 * preferences and toasts.
	 */
	public static Activity activity;
	
	Resources res;
	
	public TextView tMaxNotifications;
	public SeekBar sMaxNotifications;
	public Button bRestoreDefaultMaxNotifications;
	
	/**
	 * Set to true on every save; nothing in this class clears it.
	 */
	public static boolean settingsChanged = false;
	
	/**
	 * The "npa" = "1" extra is the AdMob network extra that requests non-personalized ads.
	 */
	public Bundle getNonPersonalizedAdsBundle() {
		Bundle extras = new Bundle();
		extras.putString("npa", "1");
		return extras;
	}

	SharedPreferences spref;
	int ads_const;
	RelativeLayout layout;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set ActionBar style
		setActionBarCustomStyle("blue");

		setContentView(R.layout.activity_settings);

		activity = this;
		res = getResources();
		spref = getSharedPreferences("pref_ads", Context.MODE_PRIVATE);
		// A stored 0, or no value at all, gives a standard ad request; any other value gives the
		// non-personalized request.
		ads_const = spref.getInt("ads_const", 0);
		layout = findViewById(R.id.adView);
		// Any exception while building the ad is ignored, so initViews still runs.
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
					AdRequest adRequest =
							new AdRequest.Builder()
									.addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
									.build();
					adView.loadAd(adRequest);
				}
			} catch (Exception ex) {

			}
		}
		initViews();
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.settings_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Two separate switches handle restore and home; the method returns false in every case.
		switch (item.getItemId()) {
			case R.id.restore:
                restoreSettings();
                break;
			default:
			    break;
		}
		
		switch (item.getItemId()) {
			case android.R.id.home:
                finish();
                break;
			default:
				break;
		}
		
		return false;
	}
	
	private void restoreSettings() {
		try {
			Globals.savePreferences("max_notifications", 300, "preferences", getApplicationContext());
			// 250 is 300 minus the 50 offset. If the progress changes, the seek listener also
			// fires, updating the label and saving 300 again; if it was already 250, the label
			// stays as is.
			this.sMaxNotifications.setProgress(250);
			
			settingsChanged = true;
			
			Globals.showToastMessage(Globals.getStringFromResources(R.string.restore_successfully, activity), activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void releaseResources() {
		
	}
	
	private void initViews() {
		this.tMaxNotifications = findViewById(R.id.tMaxNotifications);
		this.sMaxNotifications = findViewById(R.id.sMaxNotifications);
		this.bRestoreDefaultMaxNotifications = findViewById(R.id.bRestoreDefaultMaxNotifications);
		this.bRestoreDefaultMaxNotifications.setOnClickListener(this);
		
		int max = Globals.loadIntPreferences("max_notifications", "preferences", activity, 300);
		this.tMaxNotifications.setText(String.valueOf(max));
		// Seek bar progress is offset by the minimum of 50
		this.sMaxNotifications.setProgress(max - 50);
			// The listener is attached after the initial setProgress, so loading the stored value
			// does not save it back or set settingsChanged.
			this.sMaxNotifications.setOnSeekBarChangeListener(new MaxNotificationsSeekListener());
	}
	
	class MaxNotificationsSeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// For example, progress 0 stores 50 and progress 250 stores 300; the upper bound comes
			// from the seek bar's max in the layout.
			int num = progress + 50;
			tMaxNotifications.setText(String.valueOf(num));
			// Saves on every change, including while dragging and on programmatic changes, because
			// fromUser is not checked.
			Globals.savePreferences("max_notifications", num, "preferences", getApplicationContext());
			
			settingsChanged = true;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
	
	@Override
	public void setActionBarCustomStyle(String color) {
		try {
			// The colour is looked up by name as color + "_500", e.g. "blue" gives blue_500; any
			// failure leaves the default action bar.
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
			Drawable colorDrawable = new ColorDrawable(
					getResources().getColor(getResources().getIdentifier(color + "_500", "color", getPackageName())));
			ActionBar actionBar = getActionBar();
			actionBar.setBackgroundDrawable(colorDrawable);
			// The up arrow is handled as android.R.id.home in onOptionsItemSelected, which
			// finishes the activity.
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
		} catch (Exception e) {

		}
	}
	
	@Override
	public void setCustomStyle(String color) {
	}
	
	@Override
	public void setBottomActionBarCustomStyle() {
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.bRestoreDefaultMaxNotifications:
			// Same reset as restoreSettings, but without the confirmation toast.
			Globals.savePreferences("max_notifications", 300, "preferences", getApplicationContext());
			this.sMaxNotifications.setProgress(250);
			
			settingsChanged = true;
			break;
		default:
			break;
		}
	}
}
