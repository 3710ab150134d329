package valromex.notification.history.greenapple.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shared helpers: value checks, preferences, broadcasts, activity starts and messages.
 */
public class Globals {

    public static boolean isValidValue(String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean isValidValue(List<?> value) {
        return value != null && !value.isEmpty();
    }

    public static boolean isValidValue(Object[] value) {
        return value != null && value.length > 0;
    }

    public static String getTextFromArray(CharSequence[] items, String separator) {
        return TextUtils.join(separator, items);
    }

    /**
     * Returns the date and the time of day of a time. A null pattern falls back to the device's own
     * date or time format when deviceFormats is true, else to "yyyy-MM-dd" or "HH:mm".
     */
    public static String[] getTime(long time, Context context, String datePattern, String timePattern, boolean deviceFormats) {
        Date date = new Date(time);
        java.text.DateFormat dateFormat = datePattern != null ? new SimpleDateFormat(datePattern)
                : deviceFormats ? android.text.format.DateFormat.getDateFormat(context) : new SimpleDateFormat("yyyy-MM-dd");
        java.text.DateFormat timeFormat = timePattern != null ? new SimpleDateFormat(timePattern)
                : deviceFormats ? android.text.format.DateFormat.getTimeFormat(context) : new SimpleDateFormat("HH:mm");
        return new String[] { dateFormat.format(date), timeFormat.format(date) };
    }

    public static int loadIntPreferences(String key, String preferencesName, Context context, int defaultValue) {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void savePreferences(String key, int value, String preferencesName, Context context) {
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static void sendGenericBroadcast(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }

    public static void startGenericActivity(Activity activity, Bundle extras, int flags, Class<?> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(flags);
        activity.startActivity(intent);
    }

    /**
     * Starts the package's launch intent; a package that has none (not installed, or no launcher
     * activity) shows nothing.
     */
    public static void openApp(Activity activity, String packageName, int flags) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(flags);
            activity.startActivity(intent);
        }
    }

    /**
     * Shares the text with an app the user picks.
     */
    public static void startExternalActivity(String text, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void showToastMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String getStringFromResources(int id, Context context) {
        return context.getResources().getString(id);
    }

    /**
     * This program has no purchase flow, so no user is premium.
     */
    public static boolean isPremiumUser(Context context) {
        return false;
    }
}
