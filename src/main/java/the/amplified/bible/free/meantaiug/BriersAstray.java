/*
 * Hosts SettingsFragment in a screen whose action bar has an up arrow and a custom title view in
 * place of the built-in title. Pressing Back applies a custom transition animation, and the up
 * button finishes the activity. Each resume clears the "ExtraData" string in this class's
 * preferences.
 */
package the.amplified.bible.free.meantaiug;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import base.BaseActivity;
import app.settings.SettingsFragment;

import the.amplified.bible.free.R;

public class BriersAstray extends BaseActivity {

    private SharedPreferences prefs;
    private final AppHelper app = AppHelper.INSTANCE;

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.choice_passove, R.anim.percei_jerusa);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glory_becaus);
        app.setupWindow(this, getWindow());
        // Preferences are named after this class, and onResume writes to them, so this must run
        // before the activity resumes.
        prefs = app.getPreferences(this, this.getClass().getSimpleName());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // Inflated with no parent, so the action bar supplies the custom view's layout
            // parameters.
            View customNav = LayoutInflater.from(this).inflate(R.layout.happen_house, null);
            TextView text = (TextView) customNav.findViewById(R.id.hgjncfImage);
            actionBar.setCustomView(customNav);
            actionBar.setDisplayShowCustomEnabled(true);


            // The built-in title is hidden above, so the visible title is the text set on this
            // custom view.
            text.setText(getResources().getString(R.string.qplannConde));
        }

        // Runs on every onCreate, so a recreated activity gets a fresh SettingsFragment in the
        // container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new SettingsFragment()).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish() is followed by the superclass call, which still receives the item.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the first, so any earlier value is cleared each time the
        // screen is shown.
        prefs.edit().putString("ExtraData", "").apply();

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
