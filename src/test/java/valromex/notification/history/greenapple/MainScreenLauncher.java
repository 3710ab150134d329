/*
 * Starts MainActivity through its full Robolectric lifecycle, calls AppTestSupport.settle, then
 * prints what the main screen ended up showing. It prints the list's row count and each row's
 * visible texts, the texts under lin_setting if the latest dialog is still showing, and the short
 * class name of the first activity the main screen started. The recursive texts helper turns any
 * view tree into one line of visible text.
 */
package valromex.notification.history.greenapple;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app on its host, Robolectric: creates MainActivity through its lifecycle and prints
 * what its screen shows. Not a test: run it with mvn test -Dtest=MainScreenLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenLauncher {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        ListView list = main.findViewById(R.id.list);
        System.out.println("Main screen: " + list.getCount() + " row(s)");
        for (int i = 0; i < list.getCount(); i++)
            System.out.println("row " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
        // getLatestDialog can return a dialog that was already dismissed, so isShowing filters it
        // out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("dialog: " + texts(dialog.findViewById(R.id.lin_setting)));
        // getNextStartedActivity removes the intent it returns from the shadow's queue and gives
        // null when MainActivity started nothing.
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        if (started != null)
            System.out.println("started: " + started.getComponent().getShortClassName());
    }

    /**
     * Walks the tree depth first in child order. A visible TextView yields its text plus " | ",
     * and a hidden one yields "". Any other leaf yields "". For example, a row holding visible
     * TextViews "Anna" and "Hi" prints "Anna | Hi | ".
     */
    static String texts(View view) {
        if (view instanceof TextView)
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " | " : "";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }
}
