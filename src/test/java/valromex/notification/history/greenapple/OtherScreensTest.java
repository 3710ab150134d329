/*
 * Covers the blacklist screen, the settings seek bar and how its limit bounds capture, the consent
 * dialog's choice and the npa extra each screen's banner request then carries, the privacy
 * screen's fragment switching, and the date helpers. Each test builds its screens with Robolectric
 * and works on one shared application context and database. Helpers open the consent dialog, read
 * a banner's network extras and find the fragment shown in a container.
 */
package valromex.notification.history.greenapple;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valromex.notification.history.greenapple.AppTestSupport.builder;
import static valromex.notification.history.greenapple.AppTestSupport.confirm;
import static valromex.notification.history.greenapple.AppTestSupport.post;
import static valromex.notification.history.greenapple.AppTestSupport.settle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import valromex.notification.history.greenapple.util.DateHelper;
import valromex.notification.history.greenapple.util.Globals;

/** Blacklist, settings, ad consent and privacy screens (jobs 8 to 11) and the dates. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    Context context = RuntimeEnvironment.getApplication();
    DatabaseOpenHelper db = new DatabaseOpenHelper(context);

    @Test
    public void blacklistScreenDeletesOneAfterALongPressOrAllFromItsMenu() throws Exception {
        // Packages are listed in the order they were added, which is why index 1 is com.ads.
        for (String packageName : new String[] { "com.spam", "com.ads", "com.noise" })
            db.addAppToTheBlacklist(new App(packageName));
        BlacklistActivity screen = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        settle();
        assertEquals(3, screen.getListView().getCount());
        TextView name = screen.getListAdapter().getView(1, null, screen.getListView()).findViewById(R.id.packageName);
        assertEquals("com.ads", name.getText().toString());

        // A long press on position 1 followed by confirmation removes com.ads, so com.noise moves
        // to index 1.
        screen.getListView().getOnItemLongClickListener().onItemLongClick(screen.getListView(), null, 1, 1);
        confirm();
        assertEquals(2, screen.getListView().getCount());
        assertEquals("com.noise", db.getBlacklist().get(1).getPackageName());

        shadowOf(screen).clickMenuItem(R.id.deleteAllServices);
        confirm();
        assertEquals(0, screen.getListView().getCount());
        assertEquals(0, db.getBlacklist().size());
    }

    @Test
    public void settingsSetTheMaximumThatCaptureFollows() throws Exception {
        new PrefManager(context).setFirstTimeLaunch(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView shown = settings.findViewById(R.id.tMaxNotifications);
        SeekBar bar = settings.findViewById(R.id.sMaxNotifications);
        // The shown value is the bar's progress plus 50: the default progress 250 shows 300, and
        // progress 0 shows and saves 50.
        assertEquals("300", shown.getText().toString());
        assertEquals(250, bar.getProgress());

        bar.setProgress(0);
        assertEquals("50", shown.getText().toString());
        assertEquals(50, Globals.loadIntPreferences("max_notifications", "preferences", context, 0));
        // The restore button only resets the display to 300. The restore menu item, used after
        // setProgress(1), saves 300 and shows the success toast.
        settings.findViewById(R.id.bRestoreDefaultMaxNotifications).performClick();
        assertEquals("300", shown.getText().toString());
        bar.setProgress(1);
        shadowOf(settings).clickMenuItem(R.id.restore);
        assertEquals(300, Globals.loadIntPreferences("max_notifications", "preferences", context, 0));
        assertEquals(context.getString(R.string.restore_successfully), ShadowToast.getTextOfLatestToast());

        // Progress 0 sets the limit to 50, so 51 posts for com.chat leave 50 stored.
        bar.setProgress(0);
        NotificationService listener = Robolectric.setupService(NotificationService.class);
        for (int i = 0; i < 51; i++)
            post(listener, "com.chat", i, 1000L + i, builder("Anna", "message " + i).build());
        assertEquals(50, db.getPackageServicesCount("com.chat"));
    }

    /**
     * Assumes that setting up ChangeConsent_Activity shows the consent dialog, which is then the
     * latest one.
     */
    Dialog consentDialog() {
        Robolectric.buildActivity(ChangeConsent_Activity.class).setup();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The banner is the first child of the adView container. Its request's extras keyed by
     * AdMobAdapter are null when the request was built without that bundle.
     */
    static Bundle npa(Activity screen) {
        AdView banner = (AdView) ((ViewGroup) screen.findViewById(R.id.adView)).getChildAt(0);
        return banner.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class);
    }

    @Test
    public void consentChoiceDecidesEveryScreensBannerRequest() throws Exception {
        // The activity is only created, then backed out of. Idling the main looper runs the posted
        // consent update, which must then show no dialog.
        ActivityController<ChangeConsent_Activity> left = Robolectric.buildActivity(ChangeConsent_Activity.class).create();
        left.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // Choosing no stores 1 under ads_const, and every listed screen's banner request then
        // carries npa "1".
        consentDialog().findViewById(R.id.lin_no).performClick();
        assertEquals(1, context.getSharedPreferences("pref_ads", 0).getInt("ads_const", -1));
        Class<?>[] screens = { MainActivity.class, NotificationsActivity.class, BlacklistActivity.class, SettingsActivity.class };
        for (Class<?> screen : screens)
            assertEquals("1", npa((Activity) Robolectric.buildActivity((Class) screen).setup().get()).getString("npa"));

        // Choosing yes stores 0, and the requests carry no bundle for the adapter at all.
        consentDialog().findViewById(R.id.lin_yes).performClick();
        assertEquals(0, context.getSharedPreferences("pref_ads", 0).getInt("ads_const", -1));
        for (Class<?> screen : screens)
            assertNull(npa((Activity) Robolectric.buildActivity((Class) screen).setup().get()));
    }

    Fragment shown(AppCompatActivity screen) {
        // Idling first lets pending fragment transactions commit before the container is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void privacyTextOpensThePolicyWhichSwitchesToThePermissions() {
        Dialog dialog = consentDialog();
        dialog.findViewById(R.id.txt_privacy).performClick();
        // The privacy text starts its activity so that the intent is queued on the application's
        // shadow rather than the dialog's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, opened).setup().get();
        assertTrue(shown(policy) instanceof PrivacyPolicyFragment);
        WebView page = policy.findViewById(R.id.webview);
        assertEquals("https://policy.example/privacy", shadowOf(page).getLastLoadedUrl());
        // A loading dialog shows while the policy page loads. Switching to the permissions
        // fragment must dismiss it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        policy.findViewById(R.id.img_permission).performClick();
        assertTrue(shown(policy) instanceof PermissionFragment);
        assertFalse(loading.isShowing());
        policy.findViewById(R.id.img_privacy).performClick();
        assertTrue(shown(policy) instanceof PrivacyPolicyFragment);
    }

    @Test
    public void datesOnFixedTimes() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is set to UTC so formatted times are fixed, and the finally block
        // restores it so other tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            long time = 1700000000000L; // 2023-11-14 22:13:20 UTC
            // getTime returns the date and then the time. With null patterns, true gives a short
            // date and a 12-hour time, and false gives year-month-day and a 24-hour time. Patterns
            // that are given are used as they are.
            assertArrayEquals(new String[] { "11/14/23", "10:13 PM" }, Globals.getTime(time, context, null, null, true));
            assertArrayEquals(new String[] { "2023-11-14", "22:13" }, Globals.getTime(time, context, null, null, false));
            assertArrayEquals(new String[] { "14.11.23", "22" }, Globals.getTime(time, context, "dd.MM.yy", "HH", true));
        } finally {
            TimeZone.setDefault(zone);
        }

        // These checks use the current clock and only differences from it, so the zone does not
        // matter. Three hours is reported in hours, not as 180 minutes.
        long now = System.currentTimeMillis();
        assertEquals("5 minutes ago", DateHelper.getTimeAgo(now - 5 * 60000));
        assertEquals("3 hours ago", DateHelper.getTimeAgo(now - 3 * 3600000));
        assertEquals("0 minutes ago", DateHelper.getTimeAgo(now));
    }
}
