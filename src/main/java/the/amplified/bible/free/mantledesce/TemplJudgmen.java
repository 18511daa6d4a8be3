/*
 * Watches for a broadcast carrying a "state" extra. When the app is enabled and that state equals
 * the telephony idle state, it starts CalleScourge marked "from" "call". The NEW_TASK flag is
 * needed because a receiver's context is not an activity.
 */
package the.amplified.bible.free.mantledesce;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import the.amplified.bible.free.meantaiug.AppHelper;
import the.amplified.bible.free.vujsplane.CalleScourge;

public class TemplJudgmen extends BroadcastReceiver {

    private final AppHelper app = AppHelper.INSTANCE;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {

        if (app.isEnabled(context)) {
            String state = intent.getStringExtra("state");
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                context.startActivity(new Intent(context, CalleScourge.class).putExtra("from", "call").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
