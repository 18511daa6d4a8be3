/*
 * Re-applies the app's settings through AppHelper, using the application context, whenever a
 * broadcast arrives with a non-null action; the action's value and the intent's extras are
 * otherwise ignored.
 */
package the.amplified.bible.free.mantledesce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import the.amplified.bible.free.BibleApplication;
import the.amplified.bible.free.meantaiug.AppHelper;

public class CountExplain extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action != null) {
            AppHelper.INSTANCE.applySettings(BibleApplication.getAppContext());
        }
    }

}
