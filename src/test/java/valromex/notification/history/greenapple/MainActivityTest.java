/*
 * Robolectric tests of the main screen. Each test stores notifications through the listener or
 * straight into the database, builds MainActivity, waits with settle() for its background loads,
 * and then checks list rows, started intents, dialogs and toasts. Row actions are sent through
 * onNewIntent with the MENU_ACTION and ITEM_POSITION extras. Rows are ordered by their latest post
 * time, oldest first, so positions in these tests follow that order.
 */
package valromex.notification.history.greenapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valromex.notification.history.greenapple.AppTestSupport.builder;
import static valromex.notification.history.greenapple.AppTestSupport.confirm;
import static valromex.notification.history.greenapple.AppTestSupport.install;
import static valromex.notification.history.greenapple.AppTestSupport.post;
import static valromex.notification.history.greenapple.AppTestSupport.services;
import static valromex.notification.history.greenapple.AppTestSupport.settle;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import valromex.notification.history.greenapple.util.Globals;

/** The main screen: jobs 2, 3, 5, 6, 7, 8, 12 and 13 as they start there. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    NotificationService listener;
    DatabaseOpenHelper db;
    MainActivity main;
    ListView list;

    @Before
    public void setUp() {
        listener = Robolectric.setupService(NotificationService.class);
        db = new DatabaseOpenHelper(RuntimeEnvironment.getApplication());
        // Marks the first launch as done so start() does not open the consent screen; only the
        // consent test turns it back on.
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
    }

    void start() throws Exception {
        // setup() runs create, start and resume, and settle() then lets the list load finish and
        // reach the adapter.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        list = main.findViewById(R.id.list);
    }

    View row(int position) {
        // With no convertView the adapter builds a fresh row, whatever the ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden view gives null, so a test can assert that a field is not shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    void menuAction(String action, int position) throws Exception {
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra("MENU_ACTION", action).putExtra("ITEM_POSITION", position));
        settle();
    }

    @Test
    public void listsOneRowAPackageAndFollowsRefreshAndBroadcasts() throws Exception {
        install("com.chat", "Chat");
        long now = System.currentTimeMillis();
        // com.gone is not installed, so its row has no label and shows the block icon.
        post(listener, "com.gone", 1, now - 7200000, builder("Old", "news").build());
        post(listener, "com.chat", 2, now - 300000, builder("Anna", "Hi").build());
        // Nine rows are stored directly, so with the posted one com.chat counts 10, and its latest
        // time is one minute ago.
        db.addServices(services("com.chat", 9, now - 60000), "notifications");
        start();

        assertEquals(2, list.getCount());
        // A positive height and two child views show the list was laid out, not just filled.
        assertTrue(list.getHeight() > 0 && list.getChildCount() == 2);
        View chat = row(1);
        assertEquals("Chat", text(chat, R.id.name));
        assertEquals("com.chat", text(chat, R.id.text));
        // Counts are padded to two digits, as "01" and "07" show; 10 needs no padding.
        assertEquals("10", text(chat, R.id.count));
        assertEquals("1 minute ago", text(chat, R.id.timeAgo));
        String[] times = Globals.getTime(now - 60000, main, null, null, true);
        // The date line is the device date followed by the time in brackets.
        assertEquals(times[0] + " (" + times[1] + ")", text(chat, R.id.date));
        View gone = row(0);
        assertNull(text(gone, R.id.name));
        assertEquals("01", text(gone, R.id.count));
        assertEquals("2 hours ago", text(gone, R.id.timeAgo));
        ImageView icon = gone.findViewById(R.id.icon);
        assertEquals(R.drawable.ic_block_black_36dp, shadowOf(icon.getDrawable()).getCreatedFromResId());

        db.addServices(services("com.quiet", 7, now - 1000), "notifications");
        shadowOf(main).clickMenuItem(R.id.refresh);
        AppTestSupport.background();
        // Only the background work has run so far, so the adapter still holds 2 rows until
        // settle() runs the main-thread update.
        assertEquals(2, list.getAdapter().getCount());
        settle();
        assertEquals(3, list.getCount());
        assertEquals("07", text(row(2), R.id.count));

        post(listener, "com.mail", 3, now, builder("Bob", "Mail").build());
        // The listener's broadcast adds the new package without a refresh.
        assertEquals(4, list.getCount());
        assertEquals("com.mail", text(row(3), R.id.text));
        post(listener, "com.gone", 4, now + 1000, builder("New", "news").build());
        assertEquals(4, list.getCount());
        // A new post for an existing package updates its row in place, and because that row is now
        // the newest it moves to the end.
        assertEquals("02", text(row(3), R.id.count));
    }

    @Test
    public void asksForTheAdConsentOnTheFirstLaunchOnly() throws Exception {
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(true);
        start();
        assertEquals(ChangeConsent_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After the first start the flag no longer holds, so the second start opens no activity.
        start();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void asksForNotificationAccessUntilItIsGiven() throws Exception {
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tapping the setting row dismisses the dialog and opens the notification listener
        // settings.
        dialog.findViewById(R.id.lin_setting).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        ShadowDialog.reset();
        // Grants access the way the system records it, as package/class in the secure setting.
        Settings.Secure.putString(main.getContentResolver(), "enabled_notification_listeners",
                main.getPackageName() + "/" + NotificationService.class.getName());
        start();
        // No dialog shown after access is granted contains the access prompt's view.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertNull(shown.findViewById(R.id.lin_setting));
    }

    String shared() {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose text extra is the export.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void exportsEveryNotificationOrOnePackagesAndShowsAnErrorWhenThereIsNone() throws Exception {
        start();
        shadowOf(main).clickMenuItem(R.id.exportHistory);
        assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // With nothing stored, the export shows the error toast and starts no share.
        assertNull(shadowOf(main).getNextStartedActivity());

        post(listener, "com.chat", 1, 1000L, builder("Anna", "Hi").build());
        post(listener, "com.mail", 2, 2000L, builder("Bob", "Mail").setSubText("work").build());
        shadowOf(main).clickMenuItem(R.id.exportHistory);
        String all = shared();
        assertTrue(all.contains("com.chat") && all.contains("Anna") && all.contains("Hi"));
        assertTrue(all.contains("com.mail") && all.contains("Bob") && all.contains("work"));

        // Row 1 is com.mail, whose post is later, so only Bob's notification is exported.
        menuAction("EXPORT_NOTIFICATIONS", 1);
        String one = shared();
        assertTrue(one.contains("Bob"));
        assertFalse(one.contains("Anna"));
    }

    @Test
    public void deletesEverythingAfterConfirmationOrOnePackage() throws Exception {
        post(listener, "com.chat", 1, 1000L, builder("Anna", "Hi").build());
        post(listener, "com.mail", 2, 2000L, builder("Bob", "Mail").build());
        start();

        // Position -1 names no row, and the list keeps both rows.
        menuAction("DELETE", -1);
        assertEquals(2, list.getCount());
        // Deleting one package needs no confirmation and leaves the other package alone.
        menuAction("DELETE", 0);
        assertEquals(1, list.getCount());
        assertEquals(0, db.getPackageServicesCount("com.chat"));
        assertEquals(1, db.getPackageServicesCount("com.mail"));

        shadowOf(main).clickMenuItem(R.id.deleteAllServices);
        // Deleting everything happens only after the dialog is confirmed.
        confirm();
        assertEquals(0, list.getCount());
        assertEquals(0, db.getServicesCount("notifications"));
    }

    @Test
    public void archivesAPackageUpToFiveHundred() throws Exception {
        db.addServices(services("com.chat", 3, 1000L), "notifications");
        db.addServices(services("com.mail", 2, 2000L), "notifications");
        start();
        menuAction("ARCHIVE_NOTIFICATIONS", 0);
        assertEquals(main.getString(R.string.notifications_archived_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(3, db.getServicesCount("archived", "com.chat"));
        // Archiving copies: com.chat's 3 rows appear in archived and also stay in notifications.
        assertEquals(3, db.getServicesCount("notifications", "com.chat"));

        // The 495 filler rows plus the 3 already archived leave room for exactly 2 more.
        db.addServices(services("com.filler", 495, 500L), "archived");
        // Row 1 is com.mail, and its 2 rows bring the archive to exactly 500.
        menuAction("ARCHIVE_NOTIFICATIONS", 1);
        assertEquals(500, db.getServicesCount("archived"));
        // Archiving com.mail again would pass 500, so nothing is added and the toast names the
        // limit.
        menuAction("ARCHIVE_NOTIFICATIONS", 1);
        assertEquals(500, db.getServicesCount("archived"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("500"));
    }

    @Test
    public void addsAPackageToTheBlacklistAfterConfirmationOnce() throws Exception {
        db.addServices(services("com.spam", 1, 1000L), "notifications");
        start();
        for (int i = 0; i < 2; i++) {
            // The second confirmed attempt finds the package already listed, so it adds nothing
            // and shows the exists toast.
            menuAction("ADD_TO_THE_BLACKLIST", 0);
            confirm();
        }
        assertEquals(main.getString(R.string.exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getBlacklist().size());
        assertEquals("com.spam", db.getBlacklist().get(0).getPackageName());

        shadowOf(main).clickMenuItem(R.id.blacklist);
        assertEquals(BlacklistActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensTheAppOfARow() throws Exception {
        install("com.chat", "Chat");
        db.addServices(services("com.chat", 1, 1000L), "notifications");
        start();
        menuAction("OPEN_APP", 0);
        Intent launch = shadowOf(main).getNextStartedActivity();
        // The launch intent resolves to the launcher activity that install() registered.
        assertEquals("com.chat.Main", launch.getComponent().getClassName());
    }
}
