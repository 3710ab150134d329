/*
 * Robolectric tests that hand StatusBarNotifications to a live NotificationService, then read back
 * the database and the broadcasts it sent. Each test builds a fresh listener and
 * DatabaseOpenHelper. post() waits for the serial background tasks, so a row exists before any
 * assertion reads it. The cases cover field mapping, repeat and blacklist filtering, trimming each
 * package to a saved maximum, and upgrading a version 1 database.
 */
package valromex.notification.history.greenapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valromex.notification.history.greenapple.AppTestSupport.builder;
import static valromex.notification.history.greenapple.AppTestSupport.post;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valromex.notification.history.greenapple.util.Globals;

/** Job 1 (capture) and job 14 (database upgrade), with the rules capture rests on. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /**
     * Action strings written out literally; they must equal the actions the app broadcasts, or
     * every broadcast assertion fails.
     */
    static final String NEW_NOTIFICATION = "valromex.notification.history.greenapple.NEW_NOTIFICATION";
    static final String REFRESH = "valromex.notification.history.greenapple.REFRESH";

    Application app;
    NotificationService listener;
    /**
     * This helper opens the same database file the service writes, so rows the listener stores are
     * visible here.
     */
    DatabaseOpenHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        listener = Robolectric.setupService(NotificationService.class);
        db = new DatabaseOpenHelper(app);
    }

    List<Service> stored(String packageName) {
        return db.getAllServices(packageName, "notifications");
    }

    Intent lastBroadcast() {
        // The shadow records every broadcast sent through the application in order, so the last
        // element is the most recent.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void capturesEveryPartOfANotificationAndBroadcastsIt() throws Exception {
        Bitmap icon = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Notification notification = builder("Anna", "2 new messages").setSubText("work").setTicker("Anna wrote")
                .setStyle(new Notification.InboxStyle().addLine("Hi").addLine("Lunch?")).build();
        notification.largeIcon = icon;
        post(listener, "com.chat", 7, 1000L, notification);

        Service saved = stored("com.chat").get(0);
        assertEquals("Anna", saved.getTitle());
        assertEquals("2 new messages", saved.getText());
        assertEquals("Hi\nLunch?", saved.getTextLines());
        assertEquals("work", saved.getSubText());
        assertEquals("Anna wrote", saved.getTickerText());
        assertEquals(1000L, saved.getPostTime());
        assertEquals(7, saved.getNotificationId());
        Bitmap round = BitmapFactory.decodeByteArray(saved.getLargeIcon(), 0, saved.getLargeIcon().length);
        // The width survives the round crop and the byte encoding, which shows the large icon was
        // kept.
        assertEquals(40, round.getWidth());

        Intent sent = lastBroadcast();
        assertEquals(NEW_NOTIFICATION, sent.getAction());
        // The broadcast carries the stored row's _id, so a receiver can load that row.
        assertEquals(saved.get_id(), sent.getLongExtra("id", -1));
        assertEquals("com.chat", sent.getStringExtra("package_name"));
        // This is the first post for com.chat, so it opens a new group; delete_limit 0 means no
        // rows were trimmed.
        assertTrue(sent.getBooleanExtra("new_group", false));
        assertEquals(0, sent.getIntExtra("delete_limit", -1));

        // The big text stands in for missing inbox lines; the second post is no new group.
        post(listener, "com.chat", 8, 2000L, builder("Bob", "Long").setContentTitle(Html.fromHtml("<b>Bob</b>"))
                .setStyle(new Notification.BigTextStyle().bigText("Long story")).build());
        // get(1) relies on getAllServices returning rows oldest first.
        assertEquals("Long story", stored("com.chat").get(1).getTextLines());
        // The HTML-styled title is stored as plain "Bob".
        assertEquals("Bob", stored("com.chat").get(1).getTitle());
        assertFalse(lastBroadcast().getBooleanExtra("new_group", true));
    }

    @Test
    public void skipsARepeatOfTheLastOneAndBlacklistedPackages() throws Exception {
        post(listener, "com.chat", 1, 1000L, builder("Anna", "Hi").build());
        post(listener, "com.chat", 2, 2000L, builder("Anna", "Hi").build());
        // The second identical post is dropped as a repeat of the last stored one.
        assertEquals(1, stored("com.chat").size());
        post(listener, "com.mail", 3, 3000L, builder("Anna", "Hi").build());
        // Once com.mail has posted in between, the same text from com.chat is stored again,
        // because only the last stored notification is compared.
        post(listener, "com.chat", 4, 4000L, builder("Anna", "Hi").build());
        assertEquals(2, stored("com.chat").size());

        db.addAppToTheBlacklist(new App("com.spam"));
        post(listener, "com.spam", 5, 5000L, builder("Win", "a prize").build());
        // Nothing from a blacklisted package is stored.
        assertEquals(0, stored("com.spam").size());
    }

    @Test
    public void trimsAPackageToTheMaximumSetting() throws Exception {
        // The maximum of 2 is saved under the key and preferences file the service reads.
        Globals.savePreferences("max_notifications", 2, "preferences", app);
        for (int i = 1; i <= 3; i++)
            post(listener, "com.chat", i, i * 1000L, builder("Anna", "message " + i).build());
        post(listener, "com.mail", 9, 9000L, builder("Bob", "mail").build());

        List<Service> kept = stored("com.chat");
        assertEquals(2, kept.size());
        // The oldest row goes first: message 1 is dropped and message 2 now leads.
        assertEquals("message 2", kept.get(0).getText());
        // Broadcast index 2 belongs to the third com.chat post, which trimmed one row, so
        // delete_limit is 1.
        assertEquals(1, shadowOf(app).getBroadcastIntents().get(2).getIntExtra("delete_limit", -1));
        // Trimming is per package, so com.mail keeps its single row.
        assertEquals(1, stored("com.mail").size());
    }

    @Test
    public void upgradesAVersion1DatabaseAndRenumbersPastTheIntegerLimit() throws Exception {
        // Deletes any earlier database so the version 1 file is built from scratch.
        app.deleteDatabase("notification.summary");
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("notification.summary"), null);
        v1.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_package_name TEXT NOT NULL,"
                + " notification_title TEXT NOT NULL, notification_text_lines TEXT NOT NULL, notification_text TEXT NOT NULL,"
                + " notification_sub_text TEXT NOT NULL, notification_ticker_text TEXT NOT NULL, notification_large_icon BLOB,"
                + " notification_small_icon BLOB, notification_id INTEGER NOT NULL, notification_post_time INTEGER NOT NULL,"
                + " status INTEGER NOT NULL)");
        // Starting at Integer.MAX_VALUE - 1 puts the next autoincrement id at the int limit.
        v1.execSQL("INSERT INTO notifications VALUES (?, 'com.chat', 'Old', '', 'old', '', '', NULL, NULL, 1, 1000, 1)",
                new Object[] { Integer.MAX_VALUE - 1 });
        v1.setVersion(1);
        v1.close();

        // Opening the helper on the version 1 file runs its upgrade; the blacklist and archived
        // tables then exist and are empty.
        db = new DatabaseOpenHelper(app);
        assertEquals(0, db.getBlacklist().size());
        assertEquals(0, db.getServicesCount("archived"));

        post(listener, "com.chat", 2, 2000L, builder("New", "new").build());
        List<Service> renumbered = stored("com.chat");
        // The old row and the new one are renumbered to 1 and 2.
        assertEquals(1, renumbered.get(0).get_id());
        assertEquals(2, renumbered.get(1).get_id());
        // After renumbering, the last broadcast is REFRESH, not NEW_NOTIFICATION, and the new row
        // can be loaded by its new id.
        assertEquals(REFRESH, lastBroadcast().getAction());
        assertNotNull(db.getService(2));
    }
}
