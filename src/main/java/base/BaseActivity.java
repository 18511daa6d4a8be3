/*
 * Sets up, in onCreate, what every subclass reads through protected fields: this activity as
 * context, the "BiblePreferences" file, the helper singletons and the opened database. onDestroy
 * releases that database under the subclass's simple name before the framework teardown.
 */
package base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.database.BibleDatabase;
import the.amplified.bible.free.meantaiug.AnalyticsTracker;
import the.amplified.bible.free.meantaiug.AppHelper;

/**
 * Base of every screen. The fields hold what the screens share, one field for each object.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * These fields are null until onCreate has run, so a subclass can use them only after calling
     * super.onCreate.
     */
    protected Context context;
    protected SharedPreferences prefs;
    protected AppHelper appUtils;
    protected AnalyticsTracker analytics;
    protected BibleDatabase bibleDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        appUtils = AppHelper.INSTANCE;
        analytics = AnalyticsTracker.INSTANCE;
        bibleDb = BibleDatabase.getInstance(this);
        bibleDb.open();
    }

    @Override
    protected void onDestroy() {
        bibleDb.release(getClass().getSimpleName());
        super.onDestroy();
    }
}
