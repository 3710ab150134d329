/*
 * Stores captured notifications in SQLite, in a live notifications table, an archived table with
 * the same columns, and a blacklist of package names with a status. Service objects are flattened
 * into ContentValues on the way in and rebuilt from cursors on the way out, while Group rows come
 * from per-package aggregate queries and App rows from the blacklist. Most methods open their own
 * database handle, run one statement or a short sequence, and close the handle before returning,
 * so callers never hold a shared connection. Because both notification tables share one schema,
 * the same projection and conversion helpers serve both, which is what lets archiveNotifications
 * copy rows across.
 */
package valromex.notification.history.greenapple;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import valromex.notification.history.greenapple.util.Globals;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	public static final String TAG = "DatabaseOpenHelper";

	private static final String DATABASE_NAME = "notification.summary";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs with the old
	 * number, so every schema change needs a matching step there.
	 */
	private static final int DATABASE_VERSION = 2;

	public static final String TABLE_NOTIFICATIONS = "notifications";
	public static final String TABLE_ARCHIVED = "archived";
	public static final String TABLE_BLACKLIST = "blacklist";
	public static final String COLUMN_ID = "_id";

	/**
	 * The two icon columns are the only nullable ones here, so inserting a Service with any null
	 * text field fails the NOT NULL constraint and insert returns -1.
	 */
	private static final String TABLE_NOTIFICATIONS_CREATE_CMD = "CREATE TABLE notifications "
			+ "("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT"
			+ ", notification_package_name TEXT NOT NULL"
			+ ", notification_title TEXT NOT NULL"
			+ ", notification_text_lines TEXT NOT NULL"
			+ ", notification_text TEXT NOT NULL"
			+ ", notification_sub_text TEXT NOT NULL"
			+ ", notification_ticker_text TEXT NOT NULL"
			+ ", notification_large_icon BLOB"
			+ ", notification_small_icon BLOB"
			+ ", notification_id INTEGER NOT NULL"
			+ ", notification_post_time INTEGER NOT NULL"
			+ ", status INTEGER NOT NULL" + ")";
	/**
	 * Same column list as the notifications table, so rows can be moved between the two with
	 * TABLE_NOTIFICATIONS_COLUMNS and cursorToService.
	 */
	private static final String TABLE_ARCHIVED_CREATE_CMD = "CREATE TABLE archived "
			+ "("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT"
			+ ", notification_package_name TEXT NOT NULL"
			+ ", notification_title TEXT NOT NULL"
			+ ", notification_text_lines TEXT NOT NULL"
			+ ", notification_text TEXT NOT NULL"
			+ ", notification_sub_text TEXT NOT NULL"
			+ ", notification_ticker_text TEXT NOT NULL"
			+ ", notification_large_icon BLOB"
			+ ", notification_small_icon BLOB"
			+ ", notification_id INTEGER NOT NULL"
			+ ", notification_post_time INTEGER NOT NULL"
			+ ", status INTEGER NOT NULL" + ")";
	/**
	 * package_name has no UNIQUE constraint, so the same package can appear in several rows unless
	 * callers check with packageExists first.
	 */
	private static final String TABLE_BLACKLIST_CREATE_CMD = "CREATE TABLE blacklist "
			+ "("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT"
			+ ", package_name TEXT NOT NULL"
			+ ", status INTEGER"
			+ ")";

	/**
	 * Projection used for both notification tables; cursorToService looks columns up by name, so
	 * their order here does not matter for reading.
	 */
	public static final String[] TABLE_NOTIFICATIONS_COLUMNS = {
			COLUMN_ID,
			"notification_package_name",
			"notification_title",
			"notification_text_lines",
			"notification_text",
			"notification_sub_text",
			"notification_ticker_text",
			"notification_large_icon",
			"notification_small_icon",
			"notification_id",
			"notification_post_time", "status" };

	public static final String COLUMN_BLACKLIST_PACKAGE_NAME = "package_name";
	public static final String COLUMN_BLACKLIST_STATUS = "status";

	/**
	 * Column set of the blacklist table, in the order of its CREATE statement.
	 */
	public static final String[] columns = { COLUMN_ID,
			COLUMN_BLACKLIST_PACKAGE_NAME, COLUMN_BLACKLIST_STATUS };

	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_NOTIFICATION_PACKAGE_NAME = "notification_package_name";
	public static final String COLUMN_NOTIFICATION_TITLE = "notification_title";
	public static final String COLUMN_NOTIFICATION_TEXT_LINES = "notification_text_lines";
	public static final String COLUMN_NOTIFICATION_TEXT = "notification_text";
	public static final String COLUMN_NOTIFICATION_SUB_TEXT = "notification_sub_text";
	public static final String COLUMN_NOTIFICATION_TICKER_TEXT = "notification_ticker_text";
	public static final String COLUMN_NOTIFICATION_LARGE_ICON = "notification_large_icon";
	public static final String COLUMN_NOTIFICATION_SMALL_ICON = "notification_small_icon";
	public static final String COLUMN_NOTIFICATION_ID = "notification_id";
	public static final String COLUMN_NOTIFICATION_POST_TIME = "notification_post_time";

	private final Context mContext;

	public DatabaseOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when no database file exists, creating all three tables at version 2 directly,
		// so upgradeVersion2 is not needed on a fresh install.
		db.execSQL(TABLE_NOTIFICATIONS_CREATE_CMD); // table for posted
													// notifications
		db.execSQL(TABLE_ARCHIVED_CREATE_CMD); // table for archived
												// notifications
		db.execSQL(TABLE_BLACKLIST_CREATE_CMD);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading the database from version " + oldVersion + " to "
				+ newVersion);

		// A version 1 database only had the notifications table; this step adds the other two and
		// leaves existing notification rows untouched. Later versions would add further ascending
		// checks so a multi-version jump runs each step.
		if (oldVersion < 2) {
			upgradeVersion2(db);
		}
	}

	public void upgradeVersion2(SQLiteDatabase db) {
		db.execSQL(TABLE_ARCHIVED_CREATE_CMD); // table for archived
												// notifications
		db.execSQL(TABLE_BLACKLIST_CREATE_CMD);
	}

	/**
	 * Returns the new row id, or -1 when service is null or the insert fails; Table selects the
	 * notifications or archived table.
	 */
	public long addService(Service service, String Table) {

		if (service == null)
			return -1;

		long addResult;

		SQLiteDatabase database = this.getWritableDatabase();
		addResult = database.insert(Table, null, getServiceContentValues(service));
		database.close();

		return addResult;
	}

	/**
	 * _id is never put, so AUTOINCREMENT assigns a fresh id on every insert; copying or
	 * reinserting a row therefore never keeps its old id.
	 */
	public ContentValues getServiceContentValues(Service service){
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_NOTIFICATION_PACKAGE_NAME,
				service.getPackageName());
		contentValues.put(COLUMN_NOTIFICATION_TITLE,
				service.getTitle());
		contentValues.put(COLUMN_NOTIFICATION_TEXT_LINES,
				service.getTextLines());
		contentValues.put(COLUMN_NOTIFICATION_TEXT,
				service.getText());
		contentValues.put(COLUMN_NOTIFICATION_SUB_TEXT,
				service.getSubText());
		contentValues.put(COLUMN_NOTIFICATION_TICKER_TEXT,
				service.getTickerText());
		contentValues.put(COLUMN_NOTIFICATION_LARGE_ICON,
				service.getLargeIcon());
		contentValues.put(COLUMN_NOTIFICATION_SMALL_ICON,
				service.getSmallIcon());
		contentValues.put(COLUMN_NOTIFICATION_ID,
				service.getNotificationId());
		contentValues.put(COLUMN_NOTIFICATION_POST_TIME,
				service.getPostTime());
		contentValues.put(COLUMN_STATUS, service.getStatus());

		return contentValues;
	}

	/**
	 * Copies a package's rows, oldest first, from notifications into archived; the source rows
	 * stay, so removing them is a separate call such as deleteGroupServices. The result is that of
	 * addServices.
	 */
	public boolean archiveNotifications(String PackageName) {
		List<Service> Services = getAllServices(PackageName,
				TABLE_NOTIFICATIONS);
		return addServices(Services, TABLE_ARCHIVED);
	}

	/**
	 * Inserts one by one with no transaction and keeps going after a failure, so the result only
	 * says whether every insert worked. For three services where the second fails, rows one and
	 * three stay inserted and false is returned.
	 */
	public boolean addServices(List<Service> services, String Table) {

		if (!Globals.isValidValue(services))
			return false;

		boolean isSuccessful = true;

		SQLiteDatabase database = this.getWritableDatabase();

		for (Service temp : services)
			if (database.insert(Table, null, getServiceContentValues(temp)) == -1)
				isSuccessful = false;

		database.close();

		return isSuccessful;
	}

	/**
	 * Returns the new blacklist row id, or -1 for a null app or a failed insert; existing entries
	 * for the package are not checked.
	 */
	public long addAppToTheBlacklist(App app) {
		
		if(app == null)
			return -1;
		
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues contentValues = new ContentValues();

		contentValues.put(COLUMN_BLACKLIST_PACKAGE_NAME, app.getPackageName());
		contentValues.put(COLUMN_BLACKLIST_STATUS, app.getStatus());

		long result = database.insert(TABLE_BLACKLIST, null, contentValues);

		database.close();

		return result;
	}

	/**
	 * Searches only the notifications table. moveToFirst positions the cursor on the matching row;
	 * when no row matches, cursorToService sees a zero count and null is returned.
	 */
	public Service getService(long id) {

		SQLiteDatabase database = this.getReadableDatabase();

		Cursor cursor = database.query(TABLE_NOTIFICATIONS,
				TABLE_NOTIFICATIONS_COLUMNS, COLUMN_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}

		Service service = cursorToService(cursor);

		cursor.close();
		database.close();

		return service;
	}

	/**
	 * Returns the package's rows from Table sorted by post time ascending, or an empty list when
	 * none match.
	 */
	public List<Service> getAllServices(String PackageName, String Table) {

		List<Service> notifications = new ArrayList<Service>();

		SQLiteDatabase database = this.getReadableDatabase();

		Cursor cursor = database.query(Table, TABLE_NOTIFICATIONS_COLUMNS,
				COLUMN_NOTIFICATION_PACKAGE_NAME + "=?",
				new String[] { PackageName }, null, null,
				COLUMN_NOTIFICATION_POST_TIME + " ASC", null);

		if (cursor.moveToFirst()) {
			do {
				notifications.add(cursorToService(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();
		database.close();

		return notifications;
	}

	/**
	 * COLUMN and orderBy are pasted into the SQL text as given; for example
	 * ("notification_post_time", "DESC", "archived") runs SELECT * FROM archived ORDER BY
	 * notification_post_time DESC.
	 */
	public List<Service> getAllServices(String COLUMN, String orderBy,
			String Table) {
		List<Service> notifications = new ArrayList<Service>();

		String selectQuery = "SELECT * FROM " + Table + " ORDER BY " + COLUMN
				+ " " + orderBy;
		SQLiteDatabase database = this.getReadableDatabase();

		Cursor cursor = database.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				notifications.add(cursorToService(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();
		database.close();

		return notifications;
	}

	/**
	 * Builds one Group per package with its row count and newest post time, ordered so the package
	 * whose latest notification is oldest comes first. With A posted at 100 and 300 and B at 200,
	 * B (count 1, max 200) precedes A (count 2, max 300). status is not aggregated; with a single
	 * MAX in the query, SQLite takes it from the row holding the maximum.
	 */
	public List<Group> getAllGroupedServices(String Table) {

		List<Group> groups = new ArrayList<Group>();

		String selectQuery = "SELECT " + COLUMN_NOTIFICATION_PACKAGE_NAME + ", "
				+ COLUMN_STATUS + ", " + "COUNT("
				+ COLUMN_NOTIFICATION_PACKAGE_NAME + ") AS count, "
				+ "MAX(" + COLUMN_NOTIFICATION_POST_TIME + ") AS maxposttime"
				+ " FROM " + Table + " GROUP BY "
				+ COLUMN_NOTIFICATION_PACKAGE_NAME + " ORDER BY maxposttime ASC";

		SQLiteDatabase database = this.getReadableDatabase();

		Cursor cursor = database.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				groups.add(cursorToGroup(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();
		database.close();

		return groups;
	}

	/**
	 * Returns every blacklist row; there is no ORDER BY, so the order is whatever SQLite yields.
	 */
	public List<App> getBlacklist() {

		List<App> blacklist = new ArrayList<App>();

		String selectQuery = "SELECT * FROM " + TABLE_BLACKLIST;
		SQLiteDatabase database = this.getReadableDatabase();

		Cursor cursor = database.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				blacklist.add(cursorToApp(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();
		database.close();

		return blacklist;
	}

	/**
	 * Same aggregate as getAllGroupedServices but limited to one package in the notifications
	 * table; with no rows for the package, GROUP BY yields no row and null is returned.
	 */
	public Group getGroupedService(String PackageName) {

		SQLiteDatabase database = this.getReadableDatabase();

		Cursor cursor = database.query(TABLE_NOTIFICATIONS, new String[] {
				COLUMN_NOTIFICATION_PACKAGE_NAME, COLUMN_STATUS,
				"COUNT(" + COLUMN_NOTIFICATION_PACKAGE_NAME
						+ ") AS count",
				"MAX(" + COLUMN_NOTIFICATION_POST_TIME
						+ ") AS maxposttime" },
				COLUMN_NOTIFICATION_PACKAGE_NAME + "=?",
				new String[] { PackageName },
				COLUMN_NOTIFICATION_PACKAGE_NAME, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}

		Group group = cursorToGroup(cursor);

		cursor.close();
		database.close();

		return group;
	}

	/**
	 * Deletes by _id; an id with no row leaves the table unchanged.
	 */
	public void deleteService(long id, String Table) {

		SQLiteDatabase database = this.getWritableDatabase();

		database.delete(Table, COLUMN_ID + " = ?",
				new String[] { String.valueOf(id) });
		database.close();
	}

	/**
	 * Removes every row in Table whose column equals key, for example a package's blacklist entry
	 * when given TABLE_BLACKLIST and COLUMN_BLACKLIST_PACKAGE_NAME; a null key does nothing and
	 * opens no database.
	 */
	public void deleteGroupServices(String key, String Table, String column) {

		if (key != null) {
			SQLiteDatabase database = this.getWritableDatabase();

			database.delete(Table, column + " = ?", new String[] { key });
			database.close();
		}
	}

	/**
	 * Removes the num oldest notifications of a package: the subquery orders by post time
	 * ascending and keeps num ids. With posts at 10, 20 and 30 and num 2, the rows at 10 and 20
	 * go. num 0 removes nothing, while a negative LIMIT means no limit in SQLite, so every row of
	 * the package goes.
	 */
	public void deleteFirstNServices(int num, String PackageName) {

		String deleteQuery = "DELETE FROM " + TABLE_NOTIFICATIONS + " WHERE "
				+ COLUMN_ID
				+ " IN (SELECT "
				+ COLUMN_ID
				+ " FROM "
				+ TABLE_NOTIFICATIONS
				+ " WHERE "
				+ COLUMN_NOTIFICATION_PACKAGE_NAME
				+ " = ? ORDER BY "
				+ COLUMN_NOTIFICATION_POST_TIME
				+ " LIMIT "
				+ String.valueOf(num)
				+ ")";

		SQLiteDatabase database = this.getWritableDatabase();

		// String.valueOf turns a null package into the text "null", which then matches only rows
		// literally named that.
		database.execSQL(deleteQuery, new Object[] { String.valueOf(PackageName) });

		database.close();
	}

	/**
	 * Rows are deleted before the sqlite_sequence entry is dropped, so the next AUTOINCREMENT id
	 * in Table starts again at 1.
	 */
	public void deleteAllServices(String Table) {

		String deleteAllServices = "DELETE FROM " + Table;
		String deleteSequence = "DELETE FROM sqlite_sequence WHERE name = '"
				+ Table + "'";

		SQLiteDatabase database = this.getWritableDatabase();
		database.execSQL(deleteAllServices); // This query will only remove the
												// records and not the table
		database.execSQL(deleteSequence); // this query will only reset the
											// primary key index
		database.close();
	}

	/**
	 * Counts rows by selecting a constant per row and reading the cursor's size; an empty table
	 * gives 0.
	 */
	public int getServicesCount(String Table) {

		String selectQuery = "SELECT 1 FROM " + Table;
		SQLiteDatabase database = this.getReadableDatabase();

		Cursor cursor = database.rawQuery(selectQuery, null);

		int count = cursor.getCount();

		cursor.close();
		database.close();

		return count;
	}

	/**
	 * Count for one package in the notifications table only; a null name is bound as the text
	 * "null".
	 */
	public int getPackageServicesCount(String PackageName) {

		String selectQuery = "SELECT 1 FROM " + TABLE_NOTIFICATIONS
				+ " WHERE " + COLUMN_NOTIFICATION_PACKAGE_NAME + " = ?";
		SQLiteDatabase database = this.getReadableDatabase();

		Cursor cursor = database.rawQuery(selectQuery,
				new String[] { String.valueOf(PackageName) });

		int count = cursor.getCount();

		cursor.close();
		database.close();

		return count;
	}

	/**
	 * Same count as getPackageServicesCount but for any table, with the package bound as given.
	 */
	public int getServicesCount(String Table, String PackageName) {

		SQLiteDatabase database = this.getReadableDatabase();

		Cursor cursor = database.query(Table, new String[] { "1" },
				COLUMN_NOTIFICATION_PACKAGE_NAME + "=?",
				new String[] { PackageName }, null, null, null, null);

		int count = cursor.getCount();

		cursor.close();
		database.close();

		return count;
	}

	/**
	 * True when at least one row in Table has COLUMN equal to KEY; an empty cursor makes
	 * moveToFirst false and the result false.
	 */
	public boolean packageExists(String KEY, String Table, String COLUMN) {
		SQLiteDatabase database = this.getReadableDatabase();

		Cursor cursor = database.query(Table, new String[] { COLUMN_ID },
				COLUMN + " = ?", new String[] { KEY }, null, null, null);

		boolean isExists = false;

		if (cursor.moveToFirst() && cursor.getCount() != 0) {
			isExists = true;
		}

		cursor.close();
		database.close();

		return isExists;
	}

	/**
	 * Renumbers notification ids from 1: all rows are read into memory, the table and its sequence
	 * are cleared, and the rows are reinserted without _id. Ids 5, 9 and 12 become 1, 2 and 3, so
	 * ids held elsewhere stop matching. Exceptions are printed and swallowed, so the caller never
	 * sees a failure.
	 */
	public void resetPrimaryKey() {
		try {
			List<Service> Services = new ArrayList<Service>();

			SQLiteDatabase database = this.getWritableDatabase();

			// Every row must be read and the cursor closed before the DELETE below, since the
			// in-memory list is the only copy left once it runs.
			Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NOTIFICATIONS, null);

			if (cursor.moveToFirst()) {
				do {
					Services.add(cursorToService(cursor));
				} while (cursor.moveToNext());
			}

			cursor.close();

			database.execSQL("DELETE FROM " + TABLE_NOTIFICATIONS); // This
																	// query
																	// will
																	// only
																	// remove
																	// the
																	// records
																	// and not
																	// the table
			database.execSQL("DELETE FROM sqlite_sequence WHERE name = '"
					+ TABLE_NOTIFICATIONS + "'"); // this query will only reset
													// the primary key index

			for (Service temp : Services)
				database.insert(TABLE_NOTIFICATIONS, null,
						getServiceContentValues(temp));

			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the cursor's current row by column name, so any query returning these names works; the
	 * caller must have positioned the cursor. A null or empty cursor yields null.
	 */
	private Service cursorToService(Cursor cursor) {

		if (cursor != null && cursor.getCount() != 0) {

			Service service = new Service();

			service.set_id(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
			service.setPackageName(cursor.getString(cursor
					.getColumnIndex(COLUMN_NOTIFICATION_PACKAGE_NAME)));
			service.setTitle(cursor.getString(cursor
					.getColumnIndex(COLUMN_NOTIFICATION_TITLE)));
			service.setTextLines(cursor.getString(cursor
					.getColumnIndex(COLUMN_NOTIFICATION_TEXT_LINES)));
			service.setText(cursor.getString(cursor
					.getColumnIndex(COLUMN_NOTIFICATION_TEXT)));
			service.setSubText(cursor.getString(cursor
					.getColumnIndex(COLUMN_NOTIFICATION_SUB_TEXT)));
			service.setTickerText(cursor.getString(cursor
					.getColumnIndex(COLUMN_NOTIFICATION_TICKER_TEXT)));
			service.setLargeIcon(cursor.getBlob(cursor
					.getColumnIndex(COLUMN_NOTIFICATION_LARGE_ICON)));
			service.setSmallIcon(cursor.getBlob(cursor
					.getColumnIndex(COLUMN_NOTIFICATION_SMALL_ICON)));
			service.setNotificationId(cursor.getInt(cursor
					.getColumnIndex(COLUMN_NOTIFICATION_ID)));
			service.setPostTime(cursor.getLong(cursor
					.getColumnIndex(COLUMN_NOTIFICATION_POST_TIME)));
			service.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));

			return service;
		}
		return null;
	}

	/**
	 * Needs the count and maxposttime aliases defined by both grouping queries; a cursor from
	 * another query lacks them.
	 */
	private Group cursorToGroup(Cursor cursor) {

		if (cursor != null && cursor.getCount() != 0) {
			Group group = new Group();

			group.setPackageName(cursor.getString(cursor
					.getColumnIndex(COLUMN_NOTIFICATION_PACKAGE_NAME)));
			group.setPostTime(cursor.getLong(cursor.getColumnIndex("maxposttime")));
			group.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));
			group.setCount(cursor.getLong(cursor.getColumnIndex("count")));

			return group;
		}

		return null;
	}

	/**
	 * Builds an App from the current blacklist row; a null or empty cursor yields null.
	 */
	private App cursorToApp(Cursor cursor) {
		if (cursor != null && cursor.getCount() != 0) {
			App app = new App();

			app.set_id(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
			app.setPackageName(cursor.getString(cursor
					.getColumnIndex(COLUMN_BLACKLIST_PACKAGE_NAME)));
			app.setStatus(cursor.getInt(cursor
					.getColumnIndex(COLUMN_BLACKLIST_STATUS)));

			return app;
		}

		return null;
	}
}
