/*
 * Shows a book's chapters as a grid and sends the chosen chapter to VersesActivity. The book comes
 * from the launching intent's extras and the rows come from loader 112. The book number is passed
 * to the provider at chapsUri in the CursorLoader's sortOrder slot. Each cell's text is compared
 * with the stored last chapter so that cell can be highlighted, and a tap saves the new chapter
 * under a key built from the book name. onRestart rebuilds the activity so a return from another
 * screen re-reads that value. The options menu covers night mode, feedback, sharing and the other
 * app screens.
 */
package the.amplified.bible.free.vujsplane;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import base.BaseActivity;

import adapters.HolderCursorAdapter;

import popup.BookPopup;

import the.amplified.bible.free.AppState;
import the.amplified.bible.free.R;
import the.amplified.bible.free.activities.HighlightedActivity;
import the.amplified.bible.free.activities.NotesActivity;
import the.amplified.bible.free.activities.SubscriptionActivity;
import the.amplified.bible.free.activities.VersesActivity;
import the.amplified.bible.free.meantaiug.AnalyticsTracker;
import the.amplified.bible.free.meantaiug.AppHelper;
import the.amplified.bible.free.meantaiug.BriersAstray;
import the.amplified.bible.free.meantaiug.HimselfFpuwg;

/**
 * Grid of chapter numbers for one book. Rows come from a CursorLoader; the chapter stored as the
 * last one read is highlighted, and tapping a cell opens VersesActivity for that chapter.
 */
public class JosephOthniel extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Kept only so onDestroy can dismiss it; set when an even run count of 2 or more opens the
     * dialog.
     */
    private Dialog dialog;
    /**
     * Holder of the cell bound most recently in getView; onDestroy clears it.
     */
    private HolderCursorAdapter.ViewHolder currentHolder;
    private String bookName;
    /**
     * A string, because it is compared with each cell's text and also parsed to pick the grid
     * position.
     */
    private String lastChapter;
    private GridView gridView;
    private TextView titleView;
    private TextView selectedChapterView;
    private Integer bookNumber;
    /**
     * Row count of the loaded cursor, forwarded to VersesActivity as "ChapQuant"; it stays null
     * until the first load finishes.
     */
    private Integer chapterCount;
    /**
     * Read with getInt, so it is 0 when the extra is absent; any nonzero value makes a chapter tap
     * finish this screen.
     */
    private Integer daily;
    /**
     * 1 is day and 2 is night, as written by the night menu item; the default is 1.
     */
    private int modType;
    /**
     * Read as a single figure appended after "1." in onResume to build the font scale.
     */
    private int fontSize;
    private boolean adShown;
    private Context context;
    private SharedPreferences prefs;
    private HolderCursorAdapter adapter;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Called when the last Cursor provided to onLoadFinished
        // should no longer be used.
        if (adapter != null) {
            // swapCursor hands back the old cursor without closing it, so it is closed here.
            Cursor cursor = adapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Called when a previously created loader has finished its load.
        adapter.swapCursor(cursor);
        // The row count is taken from the new cursor as the number of chapters, e.g. 50 rows means
        // 50 chapters.
        chapterCount = cursor.getCount();
    }

    /**
     * Maps the "capitulo" column of each row to the aturnHanan text view in every cell, by
     * position in the two arrays.
     */
    String[] columns = new String[]{"capitulo"};
    int[] viewIds = new int[]{R.id.aturnHanan};


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.manasse_ordinan);
        context = this;
        appHelper.setupWindow(this, getWindow());
        AppState.counter = 0;
        final ActionBar actionBar = getSupportActionBar();

        if (analytics != null) analytics.logScreen(this, "Chapters");

        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            bookNumber = extras.getInt("Book");
            bookName = extras.getString("BookName");
            daily = extras.getInt("Daily");
            final LoaderManager loaderManager = LoaderManager.getInstance(this);
            // initLoader reuses an existing loader with id 112 if one exists, so the load is not
            // started twice; results arrive in onLoadFinished.
            loaderManager.initLoader(112, null, this);
            prefs = this.getSharedPreferences("BiblePreferences", MODE_PRIVATE);
            // Read before the adapter is built, because getView compares every cell with this
            // value.
            lastChapter = appHelper.getLastChapter(context, bookName);
            modType = prefs.getInt("modType", 1);
            fontSize = prefs.getInt("fontSize", 0);

            int installedShortcutVersion = prefs.getInt("ShorcutInstalled", 0);
            int numRun = prefs.getInt("numRun", 0);
            // Runs 0 and 1 do nothing; even runs from 2 show the dialog, e.g. run 4, and odd runs
            // from 3 may add the shortcut, e.g. run 5.
            if (numRun >= 2) {

                if (numRun % 2 == 0) {
                    dialog = appHelper.showDialogOfType(context, "dial");

                } else {
                    // The shortcut is added only when the stored version differs from the helper's
                    // current version and the helper reports that adding is possible.
                    if (installedShortcutVersion != appHelper.getShortcutVersion(context)) {
                        if (appHelper.canAddShortcut(context)) {

                            appHelper.addShortcut(context);
                        }
                    }
                }
            }


            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                View child = LayoutInflater.from(this).inflate(R.layout.happen_house, null);
                // Used as the book title and, further down, as the tap target that opens the book
                // popup.
                titleView = child.findViewById(R.id.hgjncfImage);

                actionBar.setCustomView(child);
                actionBar.setDisplayShowCustomEnabled(true);

                titleView.setText(bookName);
            }

            gridView = findViewById(R.id.tdmhkzLabor);
            // Single choice lets setItemChecked below mark exactly one chapter cell.
            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

            // No cursor is passed at construction; onLoadFinished supplies it, and the
            // content-observer flag lets the adapter respond to changes in that cursor's data.
            adapter = new HolderCursorAdapter(this, R.layout.interc_clothin, null, columns, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    currentHolder = (ViewHolder) row.getTag();
                    if (currentHolder != null) {
                        TextView textView = currentHolder.textView;

                        // Both branches set background and color because grid cells are recycled;
                        // without the else branch a reused cell would keep the highlight of the
                        // chapter it showed before.
                        if (textView.getText().toString().equals(lastChapter)) {

                            gridView.setItemChecked(position, true);
                            textView.setBackground(ContextCompat.getDrawable(context, R.drawable.multi_begin));
                            textView.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            textView.setBackground(ContextCompat.getDrawable(context, R.drawable.strai_joshua));
                            textView.setTextColor(getResources().getColor(R.color.abrvgqMutter));
                        }
                    }
                    return row;
                }
            };


            // assign our adapter to grid
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    selectedChapterView = v.findViewById(R.id.aturnHanan);
                    // The chapter number is parsed from the tapped cell's text, so cell text must
                    // be an integer string.
                    Integer chapter = Integer.valueOf(selectedChapterView.getText().toString());
                    v.setSelected(true);
                    selectedChapterView.setBackgroundResource(R.drawable.plaste_believe);
                    selectedChapterView.setTextColor(getResources().getColor(android.R.color.white));
                    SharedPreferences.Editor editor = prefs.edit();
                    // The key is "last" plus the book name, e.g. "last" + "Ruth" gives "lastRuth"
                    // with value "3".
                    editor.putString("last" + bookName, String.valueOf(chapter));
                    editor.apply();

                    final Intent intent = new Intent(JosephOthniel.this, VersesActivity.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapter);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    // When launched with a nonzero "Daily", this screen finishes before the verses
                    // open, so Back does not return to it.
                    if (daily != 0) {
                        finish();
                    }

                    startActivity(intent);


                }
            });
        }
        // The click sets adShown, and adShown is what makes onStop and onDestroy call release().
        // There is no title view without extras or without an action bar.
        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookPopup.INSTANCE.handle(context, bookNumber);
                    adShown = true;
                }
            });
        }

        // Posted so the selection is applied after the grid has been laid out. Chapters count from
        // 1 and adapter positions from 0, hence the - 1; parseInt throws on non-numeric text.
        if (lastChapter != null) {
            gridView.post(new Runnable() {
                @Override
                public void run() {

                    // Example: a stored last chapter of "5" selects position 4.
                    gridView.setSelection(Integer.parseInt(lastChapter) - 1);
                }
            });

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers make the menu groups from the inflated resource visible as separate
        // sections.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.uncircu_didnt, menu);
        final MenuItem nightItem = menu.findItem(R.id.menu_night);

        final MenuItem storeItem = menu.findItem(R.id.menu_store);
        final MenuItem videoItem = menu.findItem(R.id.menu_video);

        // The store and video items are hidden unless the helper reports the "str" or "vid"
        // feature as enabled.
        if (!appHelper.isFeatureEnabled(context, "str")) {
            storeItem.setVisible(false);
        }
        if (!appHelper.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }

        // In night mode the toggle item takes its alternate title from R.string.lthirdRings.
        if (modType == 2) {
            nightItem.setTitle(getResources().getString(R.string.lthirdRings));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching the cursor and the adapter drops the grid's references to them once the
        // activity is gone.
        if (adapter != null)
            adapter.swapCursor(null);
        if (gridView != null)
            gridView.setAdapter(null);
        if (currentHolder != null) {
            currentHolder = null;
        }

        if (adShown) {
            BookPopup.INSTANCE.release();
        }
        // Both dismiss and cancel are called on the stored dialog, in that order.
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Branches that only build an intent fall through to the single startActivity at the end;
        // branches that act on their own return early.
        Intent intent = null;
        if (item.getItemId() == R.id.menu_fav) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Favorites");
            intent = new Intent(this, ChildGraci.class);
        } else if (item.getItemId() == R.id.menu_notes) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Notes");
            intent = new Intent(this, NotesActivity.class);
        } else if (item.getItemId() == R.id.menu_high) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Marked");
            intent = new Intent(this, HighlightedActivity.class);
        } else if (item.getItemId() == R.id.menu_night) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Night");
            // Any value other than 1 counts as night and switches to day; only 1 switches to
            // night, e.g. 2 becomes 1 and 1 becomes 2.
            if ((modType == 2) || (modType != 1)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }

            // The new mode is saved before recreate so the rebuilt activity reads it in onCreate
            // and titles the menu item to match.
            prefs.edit().putInt("modType", modType).apply();
            recreate();
            return true;

        } else if (item.getItemId() == R.id.menu_rateus) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Rate Us");
            appHelper.rateApp(context);
            return true;
        } else if (item.getItemId() == R.id.menu_more) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "More apps");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.qgladnJehoi)));

        } else if (item.getItemId() == R.id.menu_feedback) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Feedback");
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.npursueLeft)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.avillageTelas) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            // A chooser lets the user pick an app able to send the message/rfc822 type.
            intent = Intent.createChooser(emailIntent, getResources().getString(R.string.jgaowHoegy));

        } else if (item.getItemId() == R.id.menu_settings) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Settings");
            intent = new Intent(this, BriersAstray.class);
        } else if (item.getItemId() == R.id.menu_ads) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Remove ads");
            // The subscription screen opens only when both string resources are non-empty;
            // otherwise the tap is consumed and nothing starts.
            if ((context.getResources().getString(R.string.ztabithaSanctua).equals("")) || (context.getResources().getString(R.string.ceasternMiddl).equals(""))) {
                return true;
            }

            intent = new Intent(this, SubscriptionActivity.class);
        } else if (item.getItemId() == R.id.menu_store) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Store");
            appHelper.openFeature(context, "str");
            return true;
        } else if (item.getItemId() == R.id.menu_video) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Video");
            appHelper.openFeature(context, "vid");
            return true;
        } else if (item.getItemId() == R.id.menu_share) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Share app");
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.fkareaTrembl));
            // The store link is built from the running package name, so it follows the installed
            // app id.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.qjurisdiPurifie) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            sendIntent.setType("text/plain");
            intent = Intent.createChooser(sendIntent, getResources().getString(R.string.xztkqmPygns));
        } else if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back here, and the item is then passed to the superclass as well.
            this.onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onRestart() {
        super.onRestart();

        // Finishing and relaunching with the same intent runs onCreate again, so the last chapter
        // and highlight are re-read after returning from another screen.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: fontSize 0 gives "1.0f", i.e. 1.0, and fontSize 2 gives "1.2f", i.e. 1.2;
        // parseFloat accepts the trailing "f".
        String fontScaleText = 1 + "." + fontSize + "f";

        appHelper.applyFontScale(this, getResources().getConfiguration(),
                Float.parseFloat(fontScaleText));
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the same check in onDestroy, so the popup is released only after the title
        // was tapped.
        if (adShown) {
            BookPopup.INSTANCE.release();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Uri chaptersUri = HimselfFpuwg.getInstance().chapsUri;

        // The projection, selection and selection args are all null; the book number travels as
        // the sortOrder string.
        return new CursorLoader(this, chaptersUri, null, null, null, String.valueOf(bookNumber));
    }

}
