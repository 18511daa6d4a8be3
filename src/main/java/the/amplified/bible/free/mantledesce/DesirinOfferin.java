/*
 * Handles a broadcast with a non-null action by re-applying the app settings and then rescheduling
 * the verse alarm. It reads the stored "verTime" and "verFreq" values from the default shared
 * preferences, falling back to AppHelper's default time and "day".
 */
package the.amplified.bible.free.mantledesce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import the.amplified.bible.free.BibleApplication;
import the.amplified.bible.free.meantaiug.AppHelper;

public class DesirinOfferin extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String action = intent.getAction();
        if (action != null) {
            AppHelper app = AppHelper.INSTANCE;
            app.applySettings(BibleApplication.getAppContext());
            // getDefaultTime() is called twice and its two elements are joined without padding, so
            // elements 8 and 5 give "8:5".
            String defaultTime = app.getDefaultTime()[0] + ":" + app.getDefaultTime()[1];
            app.scheduleAlarm(1, prefs.getString("verTime", defaultTime), context, prefs.getString("verFreq", "day"), "mantledesce.RepenHandker", 1, "verTime");

        }
    }
}
