package valromex.notification.history.greenapple.util;

import android.text.format.DateUtils;

/**
 * Formats times relative to now.
 */
public class DateHelper {

    /**
     * How long ago the time was, in words, such as "5 minutes ago".
     */
    public static String getTimeAgo(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
