/*
 * Records each posted status-bar notification in a database on a background task.
 * onNotificationPosted hands every notification to a SaveNotification task, submitted to
 * TaskHelper with "SERIAL_EXECUTOR". The task builds a Service from the notification's extras and
 * fields. It drops the notification if NotificationHelper.newNotification rejects it against
 * lastService or if its package is on the blacklist. Otherwise it trims the package's oldest
 * stored rows to the "max_notifications" limit, inserts the new row, broadcasts the result and
 * refreshes widgets. lastService is the only state shared between tasks.
 */
package valromex.notification.history.greenapple;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.io.ByteArrayOutputStream;

import valromex.notification.history.greenapple.util.Globals;
import valromex.notification.history.greenapple.util.ImageHelper;
import valromex.notification.history.greenapple.util.NotificationHelper;
import valromex.notification.history.greenapple.util.TaskHelper;

@SuppressLint({ "OverrideAbstract", "NewApi" })
public class NotificationService extends NotificationListenerService {

	// Set in onCreate; every background task uses it for database and preference access, so tasks
	// depend on onCreate having run first.
	Context mContext;
	private DatabaseOpenHelper mDbHelper;
	// Holds the last notification that passed NotificationHelper.newNotification. It is updated
	// before the blacklist check, so a blacklisted notification still becomes the comparison base
	// for the next one.
	public Service lastService = null;

	@Override
	public void onCreate() {
		// Create Context
		super.onCreate();
		mContext = getApplicationContext();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onNotificationPosted(StatusBarNotification statusBarNotification) {
		// A new task is created per notification; its Long parameters are never read by
		// doInBackground.
		TaskHelper.execute(new SaveNotification(statusBarNotification), "SERIAL_EXECUTOR");
	}
	
	class SaveNotification extends AsyncTask<Long, String, Void> {
		private StatusBarNotification sbn = null;
		
		public SaveNotification(final StatusBarNotification sbn) {
			this.sbn = sbn;
		}
		
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    @Override
	    protected Void doInBackground(Long... longs) {
	    	try {
	    		// Every text field starts as "" so that a missing extras bundle, a missing key or
	    		// a value rejected by isValidValue is stored as an empty string rather than null.
	    		String packageName = "";
	    		String title = "";
	    		String text = "";
	    		String textLines = "";
	    		String bigText = "";
	    		String subText = "";
	    		String tickerText = "";
	    		
	    		Bundle extras = sbn.getNotification().extras;
	    		if (extras != null) {
	    			if (extras.get(Notification.EXTRA_TITLE) != null)
	    				title = extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	    			if (!Globals.isValidValue(title)) {
	    				title = "";
	    			}
	    			if (extras.getCharSequence(Notification.EXTRA_TEXT) != null)
	    				text = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	    			if (!Globals.isValidValue(text)) {
	    				text = "";
	    			}
	    			// Inbox-style lines are joined with a newline, e.g. ["a", "b"] becomes "a\nb".
	    			if (extras.get(Notification.EXTRA_TEXT_LINES) != null) {
	    				CharSequence[] textLinesCS;
	    				textLinesCS = (CharSequence[]) extras.get(Notification.EXTRA_TEXT_LINES);
	    				if (Globals.isValidValue(textLinesCS))
	    					textLines = Globals.getTextFromArray(textLinesCS, "\n");
	    			}
	    			// Big text is consulted only when no valid lines were found, so textLines
	    			// holds either the joined lines or the big text, never both.
	    			if (!Globals.isValidValue(textLines)) {
                        if (extras.get(Notification.EXTRA_BIG_TEXT) != null)
                            bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();

                        if (!Globals.isValidValue(bigText)) {
                            textLines = "";
                        } else {
                            textLines = bigText;
                        }
                    }
	    			if (!Globals.isValidValue(textLines)) {
	    				textLines = "";
	    			}
	    			if (extras.get(Notification.EXTRA_SUB_TEXT) != null)
	    				subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString();
	    			if (!Globals.isValidValue(subText)) {
	    				subText = "";
	    			}
	    		}
	    		
	    		// Stays 0 below API 18 or when the reported post time is not positive.
	    		long postTime = 0;
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && sbn.getPostTime() > 0)
	    			postTime = sbn.getPostTime();
	    		
	    		int notificationId = 0;
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
	    			notificationId = sbn.getId();
	    		
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && sbn.getPackageName() != null)
	    			packageName = sbn.getPackageName();
	    		
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && sbn.getNotification().tickerText != null)
	    			tickerText = sbn.getNotification().tickerText.toString();
	    		
	    		// Stays null when there is no icon or the conversion throws; the inner try keeps
	    		// an icon failure from losing the rest of the notification.
	    		byte[] largeIcon = null;
	    		try {
	    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && sbn.getNotification().largeIcon != null) {
	    				Bitmap bmp = sbn.getNotification().largeIcon;
	    				if (bmp != null) {
	    					Bitmap bitmap = ImageHelper.getCircleBitmap(bmp);
		    				ByteArrayOutputStream stream = new ByteArrayOutputStream();
		    				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		    				largeIcon = stream.toByteArray();
	    				}
	    			}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    		
	    		Service service = new Service();
	    		service.setPackageName(packageName);
	    		service.setTitle(title);
	    		service.setTextLines(textLines);
	    		service.setText(text);
	    		service.setSubText(subText);
	    		service.setTickerText(tickerText);
	    		service.setLargeIcon(largeIcon);
	    		service.setPostTime(postTime);
	    		service.setNotificationId(notificationId);
				service.setStatus(1);
				
				// A notification judged not new returns here before the database is opened or
				// lastService changes.
				if (!NotificationHelper.newNotification(service, lastService))
					return null;
				lastService = service;
				
				mDbHelper = new DatabaseOpenHelper(mContext);
				
				// Return if package is disabled
				boolean packageExists = mDbHelper.packageExists(service.getPackageName(), "blacklist", "package_name");
				if (packageExists)
					return null;

				int deleteQueryLimit = 0;
	    		// The +1 counts the row about to be inserted. For example, with 300 stored and a
	    		// limit of 300, servicesCount is 301 and one row is deleted for that package
	    		// first.
	    		int servicesCount = mDbHelper.getPackageServicesCount(service.getPackageName()) + 1;
	    		
	    		int maxAmount = Globals.loadIntPreferences("max_notifications", "preferences", mContext, 300);
	    		if (servicesCount > maxAmount) {
	    			deleteQueryLimit = servicesCount - maxAmount;
	    			mDbHelper.deleteFirstNServices(deleteQueryLimit, service.getPackageName());
	    		}

	    		// Add Service (Notification) to database
	    		boolean isNewGroup = !mDbHelper.packageExists(service.getPackageName(), "notifications", "notification_package_name");
	    		long id = mDbHelper.addService(service, "notifications");
	    		
	    		String action = "valromex.notification.history.greenapple.NEW_NOTIFICATION";
	    		// Reset table id if it is crossing the integer size limit (overflow)
	    		if (id >= Integer.MAX_VALUE) {
	    			mDbHelper.resetPrimaryKey();
	    			action = "valromex.notification.history.greenapple.REFRESH";
	    		}
	    		
	    		// delete_limit is 0 when nothing was trimmed; id is the row id returned by
	    		// addService.
	    		Bundle extra = new Bundle();
	    		extra.putLong("id", id);
	    		extra.putString("package_name", service.getPackageName());
	    		extra.putBoolean("new_group", isNewGroup);
	    		extra.putInt("delete_limit", deleteQueryLimit);
	    		
	    		// Send broadcast
	    		Globals.sendGenericBroadcast(mContext, action, extra);

	    		// Refresh widgets
	    		MainActivity.updateWidgets(mContext);
	    		
	    	} catch(Exception e){
	    		// Any failure is printed and swallowed, and the task returns null either way.
	    		e.printStackTrace();
	    	}
	    	return null;
	    }
	}
}
