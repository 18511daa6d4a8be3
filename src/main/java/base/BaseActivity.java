package base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.database.BibleDatabase;
import the.amplified.bible.free.meantaiug.AnalyticsTracker;
import the.amplified.bible.free.meantaiug.AppHelper;

/**
 * Base of every screen. The fields carry the names the screens read them by: several names
 * point at the same object.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context appContext;
    protected Context context;
    protected SharedPreferences prefs;
    protected SharedPreferences sharedPrefs;
    protected SharedPreferences preferences;
    protected AppHelper appUtils;
    protected AnalyticsTracker tracker;
    protected AnalyticsTracker analytics;
    protected AnalyticsTracker analyticsTracker;
    protected BibleDatabase prefsHelper;
    protected BibleDatabase dataHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        context = this;
        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        sharedPrefs = prefs;
        preferences = prefs;
        appUtils = AppHelper.INSTANCE;
        tracker = AnalyticsTracker.INSTANCE;
        analytics = tracker;
        analyticsTracker = tracker;
        prefsHelper = BibleDatabase.getInstance(this);
        prefsHelper.open();
        dataHelper = prefsHelper;
    }

    @Override
    protected void onDestroy() {
        prefsHelper.release(getClass().getSimpleName());
        super.onDestroy();
    }
}
