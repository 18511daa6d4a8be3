package the.amplified.bible.free.meantaiug;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * No analytics service exists here: every event and screen is written to the Android log.
 */
public class AnalyticsTracker {

    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private static final String TAG = "AnalyticsTracker";

    private AnalyticsTracker() {
    }

    public void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, category + " | " + action + " | " + label);
    }

    public void logScreen(Activity activity, String screenName) {
        Log.i(TAG, "Screen | " + screenName);
    }
}
