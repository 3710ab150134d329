/*
 * Two helpers over Service objects. One decides whether a posted notification repeats the last
 * stored one, and the other builds a plain-text listing of notifications for export.
 */
package valromex.notification.history.greenapple.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

import valromex.notification.history.greenapple.Service;

/**
 * Compares and summarises stored notifications.
 */
public class NotificationHelper {

    /**
     * False when service repeats the last saved one: the same package and the same texts.
     */
    public static boolean newNotification(Service service, Service lastService) {
        // With no earlier notification, anything counts as new.
        if (lastService == null)
            return true;
        // TextUtils.equals treats two nulls as equal. Ids, post times and icons are not compared,
        // so a repeat posted under a new id or at a new time is still a repeat.
        return !(TextUtils.equals(service.getPackageName(), lastService.getPackageName())
                && TextUtils.equals(service.getTitle(), lastService.getTitle())
                && TextUtils.equals(service.getText(), lastService.getText())
                && TextUtils.equals(service.getTextLines(), lastService.getTextLines())
                && TextUtils.equals(service.getSubText(), lastService.getSubText())
                && TextUtils.equals(service.getTickerText(), lastService.getTickerText()));
    }

    /**
     * One block per notification: its app, date and time, then its non-empty texts. An empty list
     * gives an empty string.
     */
    public static String getNotificationSummary(List<Service> services, Context context) {
        StringBuilder summary = new StringBuilder();
        PackageManager pm = context.getPackageManager();
        for (Service service : services) {
            String app = service.getPackageName();
            try {
                // For an installed app this gives, for example, "Chat (com.chat)". If the lookup
                // throws, the bare package name is kept.
                app = pm.getApplicationLabel(pm.getApplicationInfo(app, 0)) + " (" + app + ")";
            } catch (Exception e) {
            }
            // Null patterns with deviceFormats true use the device's own date and time formats.
            String[] times = Globals.getTime(service.getPostTime(), context, null, null, true);
            summary.append(app).append('\n').append(times[0]).append(' ').append(times[1]).append('\n');
            // Ticker text is left out, and empty or null texts add no line.
            for (String text : new String[] { service.getTitle(), service.getText(), service.getTextLines(), service.getSubText() })
                if (Globals.isValidValue(text))
                    summary.append(text).append('\n');
            // A blank line separates one notification's block from the next.
            summary.append('\n');
        }
        return summary.toString();
    }
}
