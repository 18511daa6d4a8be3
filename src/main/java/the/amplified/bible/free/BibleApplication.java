/*
 * Keeps the Application object in a static field so code without a Context can reach one, and
 * turns both ad switches on when the process starts.
 */
package the.amplified.bible.free;

import android.app.Application;
import android.content.Context;

public class BibleApplication extends Application {

    private static BibleApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The ad networks start enabled; a purchase turns them off (AppManager.refresh).
        AppState.admobEnabled = true;
        AppState.facebookEnabled = true;
    }

    /**
     * Null before onCreate has run.
     */
    public static Context getAppContext() {
        return instance;
    }

    public int getLaunchCount() {
        return AppState.launchCount;
    }
}
