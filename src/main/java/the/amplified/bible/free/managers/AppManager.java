package the.amplified.bible.free.managers;

import android.app.Activity;
import android.content.Context;

import the.amplified.bible.free.AppState;

/**
 * Keeps the process-wide ad switches in line with the stored purchase. The purchase lives in
 * "BiblePreferences" as "isPurchased"; screens read it when they are created, and refresh applies
 * it at once to the AppState switches the ad code checks.
 */
public class AppManager {

    private static AppManager instance;

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void refresh(Activity activity) {
        boolean isPurchased = activity.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getBoolean("isPurchased", false);
        if (isPurchased) {
            AppState.admobEnabled = false;
            AppState.facebookEnabled = false;
        }
    }
}
