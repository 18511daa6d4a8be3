package the.amplified.bible.free.meantaiug;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import base.BaseActivity;

public class DenariuWhoev extends BaseActivity {
    SharedPreferences prefs;
    int modType;

    @Override
    public void onBackPressed() {
        // Back only finishes; super.onBackPressed is not called.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads a named preference file, not the default one used elsewhere. "modType" falls back
        // to 1.
        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        modType = prefs.getInt("modType", 1);
        AppCompatDelegate.setDefaultNightMode(modType);

        AnalyticsTracker.INSTANCE.logEvent(this, "Settings", "Open", "From notification");

        Intent intent = new Intent(DenariuWhoev.this, BriersAstray.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Forwards to the settings screen. NO_HISTORY keeps it out of the back stack once the user
        // leaves, and this screen, which has no layout, finishes so Back does not land on it.
        startActivity(intent);
        finish();
    }
}
