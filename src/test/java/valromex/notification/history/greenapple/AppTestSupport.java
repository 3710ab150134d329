package valromex.notification.history.greenapple;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Shared steps of the tests: posting notifications the way the system does, and waiting for the
 * app's background tasks.
 */
public class AppTestSupport {

    /** Waits for the serial tasks started so far, then runs what they posted to the main thread. */
    public static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            background();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the serial tasks started so far, leaving what they posted to the main thread. */
    public static void background() throws Exception {
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(20, TimeUnit.SECONDS);
    }

    /** Answers yes to the dialog on screen. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Notification.Builder builder(String title, String text) {
        Context context = RuntimeEnvironment.getApplication();
        return new Notification.Builder(context, "channel").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText(text);
    }

    /** Posts the notification to the listener as the system would, and waits until it is stored. */
    public static void post(NotificationService listener, String packageName, int id, long postTime, Notification notification) throws Exception {
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, id, null, 1000,
                0, notification, Process.myUserHandle(), null, postTime));
        settle();
    }

    /** Installs a package with a label and a launcher activity. */
    public static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** count notifications of one package, all posted at postTime, ready to store. */
    public static List<Service> services(String packageName, int count, long postTime) {
        List<Service> services = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Service service = new Service();
            service.setPackageName(packageName);
            service.setTitle("Title " + i);
            service.setText("Text " + i);
            service.setTextLines("");
            service.setSubText("");
            service.setTickerText("");
            service.setPostTime(postTime);
            services.add(service);
        }
        return services;
    }
}
