/*
 * Wraps the "green_notimgr" SharedPreferences file to record whether the app is being launched for
 * the first time.
 */
package valromex.notification.history.greenapple;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
  int PRIVATE_MODE = Context.MODE_PRIVATE;
  Context _context;
  SharedPreferences pref;
  SharedPreferences.Editor editor;

  private static final String PREF_NAME = "green_notimgr";

  private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

  public PrefManager(Context context) {
    this._context = context;
    pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
    // A single editor is kept and reused for every write.
    editor = pref.edit();
  }

  public void setFirstTimeLaunch(boolean isFirstTime) {
    editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
    // commit writes synchronously before returning.
    editor.commit();
  }

  public boolean isFirstTimeLaunch() {
    // Defaults to true, so the first launch is reported until setFirstTimeLaunch(false) is stored.
    return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
  }
}
