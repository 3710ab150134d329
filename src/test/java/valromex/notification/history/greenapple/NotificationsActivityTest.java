/*
 * Exercises NotificationsActivity for one package by reaching it the way a user does. setUp
 * installs com.chat, starts the notification listener service and posts three notifications: two
 * for com.chat and one for com.mail. Each test first calls open, which taps the first main-screen
 * row and builds the activity from the intent that tap started. The helpers then read row and
 * header texts and deliver menu actions as new intents. The tests check the list after new posts,
 * a preference change, refresh broadcasts, database edits, deletion and archiving.
 */
package valromex.notification.history.greenapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valromex.notification.history.greenapple.AppTestSupport.builder;
import static valromex.notification.history.greenapple.AppTestSupport.confirm;
import static valromex.notification.history.greenapple.AppTestSupport.install;
import static valromex.notification.history.greenapple.AppTestSupport.post;
import static valromex.notification.history.greenapple.AppTestSupport.settle;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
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

/** One app's notifications: jobs 4, 6 and 7 as they start on NotificationsActivity. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {
    NotificationService listener;
    DatabaseOpenHelper db;
    /**
     * screen and list stay null until open runs, so text, header and menuAction may only be called
     * after open.
     */
    NotificationsActivity screen;
    ListView list;

    @Before
    public void setUp() throws Exception {
        install("com.chat", "Chat");
        listener = Robolectric.setupService(NotificationService.class);
        db = new DatabaseOpenHelper(RuntimeEnvironment.getApplication());
        // Each post uses a distinct id and a later time, and the assertions depend on that order:
        // rows run oldest first, so Anna is row 0 and Bob is row 1.
        post(listener, "com.chat", 1, 1000L, builder("Anna", "Hi").build());
        post(listener, "com.chat", 2, 2000L, builder("Bob", "Lunch?").setSubText("work").build());
        post(listener, "com.mail", 3, 3000L, builder("Carl", "Mail").build());
    }

    /** Opens the screen as the user does: by tapping the package's row on the main screen. */
    void open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ListView rows = main.findViewById(R.id.list);
        // Row 0 has to be com.chat, as the header assertions show; a change in the main list's
        // order would open a different package.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The activity is built from the intent MainActivity actually produced, so its extras are
        // the ones the real tap supplies.
        screen = Robolectric.buildActivity(NotificationsActivity.class, opened).setup().get();
        settle();
        list = screen.findViewById(R.id.list);
    }

    String text(int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    String header(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    void menuAction(String action, int position) throws Exception {
        // Menu actions arrive as a new intent carrying MENU_ACTION and ITEM_POSITION. settle
        // follows so the action's work finishes before anything is asserted.
        screen.onNewIntent(new Intent(screen, NotificationsActivity.class).putExtra("MENU_ACTION", action).putExtra("ITEM_POSITION", position));
        settle();
    }

    @Test
    public void listsThePackagesNotificationsAndFollowsBroadcasts() throws Exception {
        open();
        assertEquals("Chat", header(R.id.tAppName));
        assertEquals("com.chat", header(R.id.tAppPackageName));
        assertEquals("2", header(R.id.tCount));
        assertEquals(2, list.getCount());
        assertEquals("Anna", text(0, R.id.title));
        assertEquals("Lunch?", text(1, R.id.text));
        assertEquals("work", text(1, R.id.subText));
        // One open means the stored access counter reads 1.
        assertEquals(1, Globals.loadIntPreferences("notifications_activity_accesses", "preferences", screen, 0));

        // A post for another package must not touch this list; it stays at 2 rows.
        post(listener, "com.mail", 4, 4000L, builder("Dora", "More mail").build());
        assertEquals(2, list.getCount());
        // With the limit saved as 2, posting Eve makes three com.chat notifications. The oldest,
        // Anna, is dropped, leaving Bob and Eve, and the header count stays 2.
        Globals.savePreferences("max_notifications", 2, "preferences", screen);
        post(listener, "com.chat", 5, 5000L, builder("Eve", "Hello").build());
        assertEquals(2, list.getCount());
        assertEquals("Bob", text(0, R.id.title));
        assertEquals("Eve", text(1, R.id.title));
        assertEquals("2", header(R.id.tCount));

        // The button and the menu item with the same id each launch com.chat.Main. Each assertion
        // consumes one started intent.
        screen.findViewById(R.id.lOpenApp).performClick();
        assertEquals("com.chat.Main", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.lOpenApp);
        assertEquals("com.chat.Main", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A new intent with package extras switches the same activity to com.mail, whose rows are
        // Carl and then Dora.
        screen.onNewIntent(new Intent(screen, NotificationsActivity.class).putExtra("extra_key_selected_package_name", "com.mail")
                .putExtra("extra_key_selected_app_name", "Mail"));
        settle();
        assertEquals("Mail", header(R.id.tAppName));
        assertEquals("com.mail", header(R.id.tAppPackageName));
        assertEquals("Dora", text(1, R.id.title));
    }

    @Test
    public void reloadsWhenTheTableIsRenumbered() throws Exception {
        open();
        // The row is written straight to the table with an id near Integer.MAX_VALUE, bypassing
        // the listener, so only a refresh can make it appear.
        db.getWritableDatabase().execSQL("INSERT INTO notifications VALUES (?, 'com.chat', 'Old', '', 'old', '', '', NULL, NULL, 9, 500, 1)",
                new Object[] { Integer.MAX_VALUE - 1 });
        Intent refresh = new Intent(CaptureTest.REFRESH).putExtra("package_name", "com.chat");
        // The refresh is delivered twice to every receiver registered for it, so two reloads
        // overlap.
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh)) {
            receiver.onReceive(screen, refresh);
            receiver.onReceive(screen, refresh);
        }
        AppTestSupport.background();
        // After background work but before settle, the adapter still holds the old 2 rows; the
        // reloaded list reaches it only once main-thread work has run.
        assertEquals(2, list.getAdapter().getCount());
        settle();
        assertEquals(3, list.getCount());
        // Once both refreshes finish, no progress dialog may remain on screen.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());

        // Even with the stored id near the integer limit, the next capture is still listed: 4
        // rows, Old first and Fay last.
        post(listener, "com.chat", 6, 6000L, builder("Fay", "Renumbered").build());
        assertEquals(4, list.getCount());
        assertEquals("Old", text(0, R.id.title));
        assertEquals("Fay", text(3, R.id.title));
    }

    @Test
    public void deletesOneNotificationOrAllOfThePackageAfterConfirmation() throws Exception {
        open();
        // Position -1 matches no row, so nothing is deleted.
        menuAction("DELETE", -1);
        assertEquals(2, list.getCount());
        // Deleting position 0 removes Anna from both the list and the table, leaving Bob.
        menuAction("DELETE", 0);
        assertEquals(1, list.getCount());
        assertEquals("Bob", db.getAllServices("com.chat", "notifications").get(0).getTitle());

        // Delete-all acts only after confirmation and clears only this package; com.mail keeps its
        // single row.
        shadowOf(screen).clickMenuItem(R.id.deleteAllServices);
        confirm();
        assertEquals(0, list.getCount());
        assertEquals(0, db.getPackageServicesCount("com.chat"));
        assertEquals(1, db.getPackageServicesCount("com.mail"));
    }

    @Test
    public void archivesOneNotificationUpToFiveHundred() throws Exception {
        open();
        // Archiving position 1 copies Bob into the archived table and shows the success toast.
        menuAction("ARCHIVE_NOTIFICATIONS", 1);
        assertEquals(screen.getString(R.string.notifications_archived_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("Bob", db.getAllServices("com.chat", "archived").get(0).getTitle());

        // 1 archived row plus 499 fillers makes 500. Archiving one more leaves the count at 500,
        // and the toast mentions that limit.
        db.addServices(AppTestSupport.services("com.filler", 499, 500L), "archived");
        menuAction("ARCHIVE_NOTIFICATIONS", 0);
        assertEquals(500, db.getServicesCount("archived"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("500"));
    }
}
