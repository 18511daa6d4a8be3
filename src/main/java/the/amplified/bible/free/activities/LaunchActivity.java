/*
 * Starts the database preparation, then polls AppState.databaseReady on the main thread. Once the
 * flag is true it opens HomeActivity with Ref set to Splash and finishes itself, so Back does not
 * return here.
 */
package the.amplified.bible.free.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.database.BibleDatabase;

import the.amplified.bible.free.AppState;
import the.amplified.bible.free.HomeActivity;

/**
 * The launcher: prepares the database, then opens HomeActivity as a launch from the splash.
 */
public class LaunchActivity extends AppCompatActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BibleDatabase.getInstance(this).initialize();
        handler.post(this::openHomeWhenReady);
    }

    private void openHomeWhenReady() {
        if (!AppState.databaseReady) {
            // Checks again every 100 ms for as long as the flag stays false; the main thread is
            // free between checks.
            handler.postDelayed(this::openHomeWhenReady, 100);
            return;
        }
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("Ref", "Splash");
        startActivity(intent);
        finish();
    }
}
