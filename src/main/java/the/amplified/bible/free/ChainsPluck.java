/*
 * Shows a grid of book names read through a CursorLoader, with three tabs that change which
 * content URI feeds that loader, plus an exit dialog, an options menu and launch-time prompts.
 * onCreate reads the stored settings and calls selectTab for the saved tab, which sets sourceUri
 * and posts a delayed scroll. It then starts loader 112, whose onCreateLoader queries sourceUri
 * and whose onLoadFinished swaps the cursor into bookAdapter. Tab taps and horizontal swipes take
 * one path, because switchTab clicks a tab and that tab's listener saves lastTab, calls selectTab
 * and restarts the loader. Tapping a book stores its id and opens CertainImmer, and onResume opens
 * a stored ExtraData target once.
 */
package the.amplified.bible.free;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import adapters.cursor.ResultCursorAdapter;
import base.BaseActivity;
import util.SwipeListener;

import the.amplified.bible.free.ui.ChapterActivity;
import the.amplified.bible.free.screens.NotesActivity;
import the.amplified.bible.free.fycsclovenf.CertainImmer;
import the.amplified.bible.free.activities.HighlightedActivity;
import the.amplified.bible.free.activities.SubscriptionActivity;
import the.amplified.bible.free.vujsplane.CalleScourge;
import the.amplified.bible.free.activities.FavoritesActivity;
import the.amplified.bible.free.meantaiug.BriersAstray;
import the.amplified.bible.free.meantaiug.HimselfFpuwg;

/**
 * Home screen: a grid of books with three tabs, each tab backed by a content URI from
 * HimselfFpuwg. All tabs share loader id 112, so switching tabs restarts that loader rather than
 * adding a new one.
 */
public class ChainsPluck extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, EasyPermissions.PermissionCallbacks {

    /**
     * Created in onCreate with a null cursor and filled only when onLoadFinished swaps in the
     * loader's result.
     */
    private ResultCursorAdapter bookAdapter;
    private GridView gridView;
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    /**
     * Value passed to AppCompatDelegate.setDefaultNightMode and stored under "modType". The menu
     * toggle only ever sets 1 (MODE_NIGHT_NO) or 2 (MODE_NIGHT_YES), and the value read from
     * storage defaults to 1.
     */
    private int modType;
    private ResultCursorAdapter.ViewBinder cursorViewBinder;
    private TextView selectedTitleView;
    private TextView headerTitleView;
    /**
     * Content URI of the current tab. switchTab compares it by reference with the HimselfFpuwg
     * fields, so it must be assigned from those same fields, as selectTab does.
     */
    private Uri sourceUri;
    private AppCompatActivity activity;
    /**
     * Value of the "qvimQomea" extra. It is reset to "nulo" when missing or empty, so the equals
     * checks in onCreate never see null.
     */
    private String launchSource = "nulo";
    private int fontSize;
    /**
     * Id of the last opened book, read once in onCreate. Item clicks update only the stored
     * preference, so selectTab scrolls by the value read at launch until the activity is created
     * again.
     */
    private int lastBook;
    private Dialog exitDialog;
    private Dialog adDialog;
    private Dialog toolDialog;
    /**
     * Paired index by index with toViewIds, so the "nombre" column of each row fills the view
     * R.id.fexhortYgwcb, the same view the item click reads the name back from.
     */
    private final String[] fromColumns = {"nombre"};
    private final int[] toViewIds = {R.id.fexhortYgwcb};
    /**
     * Static and 0 until onCreate parses it from resources.
     */
    public static int oldTestamentBookCount;
    /**
     * ExtraData target read in onCreate. onResume opens the matching screen and then clears both
     * this field and the stored value.
     */
    private String extraData;
    /**
     * One editor shared by the click listeners. Each put is followed by its own apply, so writes
     * are not batched.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Builds the themed rationale shown before a runtime permission request. The request code
     * comes back in the PermissionCallbacks methods below.
     */
    private PermissionRequest createPermissionRationale(int requestCode, String permissionName) {
        // All three texts come from string resources, and the dialog uses the same style as the
        // exit dialog.
        return new PermissionRequest.Builder(this, requestCode, permissionName)
                .setRationale(context.getString(R.string.glazaruDivinat))
                .setPositiveButtonText(context.getString(R.string.iwhereveOffers))
                .setNegativeButtonText(context.getString(R.string.echeruDkwgn))
                .setTheme(R.style.agloriouSeedli)
                .build();
    }

    /**
     * Both callbacks are empty, so the answer to the notification request made in onCreate changes
     * nothing on this screen.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Falls back to the first tab's URI if the loader is created before any tab was chosen.
        // onCreate calls selectTab first, so normally sourceUri is already set.
        if (sourceUri == null) sourceUri = HimselfFpuwg.getInstance().booksUri;
        // The null projection, selection and sort order ask for every column and row of the URI in
        // the provider's default order. Each tab change restarts loader 112, which calls back here
        // with the new sourceUri.
        return new CursorLoader(this.activity, sourceUri, null, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (bookAdapter != null) {
            // swapCursor hands back the previous cursor without closing it, so it is closed here.
            // Passing null empties the grid.
            Cursor oldCursor = bookAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Moves one step around a ring of tabs: "next" goes first, second, third, then first again,
     * and "prev" goes the other way. Any other direction, or a sourceUri that matches none of the
     * three fields, leaves nextTab null, and nothing happens.
     */
    public void switchTab(String direction) {
        View nextTab = null;

        switch (direction) {
            case "next":
                if (sourceUri == HimselfFpuwg.getInstance().booksUri) {
                    nextTab = secondTab;
                } else if (sourceUri == HimselfFpuwg.getInstance().booksOldUri) {
                    nextTab = thirdTab;
                } else if (sourceUri == HimselfFpuwg.getInstance().booksNewUri)
                    nextTab = firstTab;
                break;
            case "prev":
                if (sourceUri == HimselfFpuwg.getInstance().booksUri) {
                    nextTab = thirdTab;
                } else if (sourceUri == HimselfFpuwg.getInstance().booksOldUri) {
                    nextTab = firstTab;
                } else if (sourceUri == HimselfFpuwg.getInstance().booksNewUri)
                    nextTab = secondTab;
                break;
            default:
                break;
        }
        if (nextTab != null) {
            // performClick runs the tab's own listener, so a swipe animates, saves lastTab,
            // switches sourceUri and restarts the loader exactly as a tap does.
            nextTab.performClick();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or closed cursor is ignored, and the grid keeps its current data. swapCursor,
        // unlike changeCursor, does not close the replaced cursor, which stays with the loader
        // that produced it.
        if (data != null && !data.isClosed()) {
            bookAdapter.swapCursor(data);
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so Back only opens this dialog, and the activity ends only
        // through the yes or more buttons. Each press builds a new dialog and replaces the one in
        // exitDialog.
        exitDialog = new Dialog(ChainsPluck.this, R.style.agloriouSeedli);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(ChainsPluck.this).inflate(R.layout.behold_world, null);
        Button yes = layout.findViewById(R.id.yes);
        Button more = layout.findViewById(R.id.more);
        Button no = layout.findViewById(R.id.no);
        ImageView cancel = layout.findViewById(R.id.koamueValuati);
        exitDialog.setContentView(layout);
        // Showing a dialog on a finishing activity has no valid window, hence the check. The
        // listeners below are attached either way.
        if (activity != null && !activity.isFinishing()) {
            exitDialog.show();
        }
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                appUtils.setRunning(getApplicationContext(), false);
                // Marks the app as not running, then finishAffinity closes this activity and the
                // activities below it in the task that share its affinity.
                ChainsPluck.this.finishAffinity();
            }
        });

        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                analytics.logEvent(context, "Exit menu", "Button", "More");
                // Opens the resource URI in whatever app handles ACTION_VIEW, then shuts down the
                // same way as the yes button.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.rstatuteTrembl)));
                startActivity(intent);
                appUtils.setRunning(getApplicationContext(), false);
                ChainsPluck.this.finishAffinity();

            }
        });

        // No and the close icon only dismiss the dialog, and the activity stays open.
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }

            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purim_uttere);
        activity = this;
        appUtils.setupWindow(context, getWindow());

        // The tab keys used later, and stored as lastTab, are these views' id names: zpwunaPoor
        // for the first tab, otrembliRinsed for the second and ygentileNwakj for the third.
        firstTab = findViewById(R.id.zpwunaPoor);
        secondTab = findViewById(R.id.otrembliRinsed);
        thirdTab = findViewById(R.id.ygentileNwakj);

        // The resource must parse as an integer or onCreate throws. oldTestamentBookCount is also the book
        // offset where the third tab starts in selectTab.
        oldTestamentBookCount = Integer.parseInt(context.getString(R.string.fredempReachin));
        LinearLayout testamentTabs = findViewById(R.id.rthirsPeruda);
        // With fewer than 30 the testament tabs are hidden.
        if (oldTestamentBookCount < 30) {
            testamentTabs.setVisibility(View.GONE);
        }

        // Two stores are in use. defaultPrefs is the default preferences file, while the other reads go
        // through the inherited prefs.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // All reads up to verTime use the inherited prefs, and their defaults apply on first run.
        // For example, lastBook 0 means no scroll, and lastTab falls back to the first tab.
        AppState.textKey = prefs.getString("hdrivenAssyria", "DEFAULT");
        // The default font size also comes from a resource that must parse as an integer.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.ddishonRevea)));
        lastBook = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "zpwunaPoor");
        int numRun = prefs.getInt("numRun", 0);
        int isAlarm = prefs.getInt("isAlarm", 0);
        modType = prefs.getInt("modType", 1);
        String time = defaultPrefs.getString("verTime", appUtils.getDefaultVerseTime());
        extraData = prefs.getString("ExtraData", "");

        int rateMeNow = prefs.getInt("rateMeNow", 0);
        int rateMeTool = prefs.getInt("rateMeTool", 0);

        // The current grant state of three permissions is copied into the default preferences on
        // every create, so those flags follow changes made in system settings.
        boolean locationPerm = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean phonePerm = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        // Below API 23 the overlay flag is false, because Settings.canDrawOverlays only exists
        // from that level.
        boolean overlayPerm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context);

        defaultPrefs.edit().putBoolean("pref_perm_location", locationPerm).apply();
        defaultPrefs.edit().putBoolean("pref_perm_state", phonePerm).apply();
        defaultPrefs.edit().putBoolean("pref_perm_overlay", overlayPerm).apply();

        // With readAgain false, the XML defaults are applied only if they were never applied
        // before, so values the user already changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);

        prefsEditor = prefs.edit();
        // Applies the stored night mode, where 1 and 2 match AppCompatDelegate's MODE_NIGHT_NO and
        // MODE_NIGHT_YES.
        AppCompatDelegate.setDefaultNightMode(modType);


        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            // getString returns null for a missing key, and the check below turns that into
            // "nulo".
            launchSource = extras.getString("qvimQomea");
        }
        if (launchSource == null || launchSource.isEmpty())
            launchSource = "nulo";

        if (analytics != null)
            analytics.logScreen(this, "Home");

        // Only launches from "Splash" or "IntroActivity" count as a run. A return from a book
        // screen, which sends "Main", or any other source leaves numRun unchanged.
        if (launchSource.equals("Splash") || launchSource.equals("IntroActivity")) {
            numRun = numRun + 1;
            prefs.edit().putInt("numRun", numRun).apply();


            if (!appUtils.isInitialized(context)) {
                appUtils.applySettings(context);
            }

            if (rateMeTool == 0) {
                // While rateMeTool is 0, the tool dialog appears on even runs from 2 upward, such
                // as runs 2, 4 and 6, but never on run 3.
                if (numRun >= 2 && (numRun % 2) == 0) {
                    toolDialog =
                            appUtils.showDialogOfType(context, "tool");
                }
            }
            if (rateMeNow == 0) {
                // Every run number in this list is odd, so together with the even rule above, at
                // most one of the two dialogs opens per launch. Run 5 can show the promo, run 6
                // the tool dialog, and run 9 neither.
                if (numRun == 3 || numRun == 5 || numRun == 7 || numRun == 11 || numRun == 15 || numRun == 19 || numRun == 23 || numRun == 27 || numRun == 33 || numRun == 39 || numRun == 45) {
                    if (appUtils.canShowDialog(context) && launchSource != null && analytics != null) {
                        adDialog = appUtils.showPromoDialog(context, activity);
                    }

                }
            }
        }


        // Set up the action bar.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Only this block assigns headerTitleView, and onCreate later sets a click listener on
            // it, so the theme must provide an action bar.
            View customView = inflater.inflate(R.layout.thousa_drink, null);

            headerTitleView = customView
                    .findViewById(R.id.mmahanaThrou);

            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);
            headerTitleView.setText(getResources().getString(R.string.yfiftyseSandal));
        }
        gridView = findViewById(R.id.vvytaqMurmure);
        gridView.setTextFilterEnabled(true);
        // Single choice mode lets the setSelected call in the item click mark one book at a time.
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        // selectTab must run before initLoader, because it sets sourceUri, which onCreateLoader
        // reads. That makes the saved tab the first one queried.
        selectTab(lastTab, gridView);
        // initLoader reuses loader 112 if the LoaderManager already holds it, such as after the
        // recreate done by the night toggle. Otherwise it creates the loader, and the results
        // arrive in onLoadFinished.
        LoaderManager.getInstance(activity).initLoader(112, null, this);

        // Creates an empty adapter used to show the loaded data.
        bookAdapter = new ResultCursorAdapter(context, R.layout.righte_redeeme, null, fromColumns, toViewIds,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
        };

        gridView.setAdapter(bookAdapter);

        // The three tab listeners keep one order: animate, store the key, call selectTab to set
        // sourceUri and colours, then restart the loader. Restarting before selectTab would query
        // the previous tab's URI.
        firstTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                appUtils.animateView(gridView, 1000);
                prefsEditor.putString("lastTab", "zpwunaPoor").apply();
                selectTab("zpwunaPoor", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, ChainsPluck.this);

            }
        });

        secondTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                appUtils.animateView(gridView, 1000);
                prefsEditor.putString("lastTab", "otrembliRinsed").apply();
                selectTab("otrembliRinsed", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, ChainsPluck.this);
            }
        });

        thirdTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                appUtils.animateView(gridView, 1000);
                prefsEditor.putString("lastTab", "ygentileNwakj").apply();
                selectTab("ygentileNwakj", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, ChainsPluck.this);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                // The book name is read back from the cell text that the adapter filled from the
                // "nombre" column.
                selectedTitleView = view.findViewById(R.id.fexhortYgwcb);
                String bookName = selectedTitleView.getText()
                        .toString();

                // id is the row id the cursor adapter reports for this cell. It is stored as
                // lastBook and sent as the "Book" extra, and "Main" tells the next screen where it
                // was opened from.
                prefsEditor.putInt("lastBook", (int) id);
                prefsEditor.apply();

                view.setSelected(true);
                Intent intent = new Intent(ChainsPluck.this, CertainImmer.class);
                intent.putExtra("Book", (int) id);
                intent.putExtra("BookName", bookName);
                intent.putExtra("qvimQomea", "Main");
                startActivity(intent);

            }
        });


        headerTitleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the header title logs the tap and shows the promo dialog, whatever the
                // run count.
                analytics.logEvent(context, "Home title", "Click", "Play");
                adDialog = appUtils.showPromoDialog(context, ChainsPluck.this);
            }
        });


        // Horizontal swipes on the grid change tabs: left goes to the next tab and right to the
        // previous one.
        gridView.setOnTouchListener(new SwipeListener(this) {
            @Override
            public void onSwipeLeft() {
                switchTab("next");
            }

            @Override
            public void onSwipeRight() {
                switchTab("prev");
            }
        });

        appUtils.register(BibleApplication.getAppContext());

        // POST_NOTIFICATIONS is a runtime permission only from API 33. Request code 20 comes back
        // through onRequestPermissionsResult to the empty callbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!EasyPermissions.hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS)) {
                EasyPermissions.requestPermissions(createPermissionRationale(20, Manifest.permission.POST_NOTIFICATIONS));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.spoken_childre, menu);
        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        // The store and video items stay hidden unless the features "str" and "vid" are enabled,
        // the same keys that openFeature receives when those items are chosen.
        if (!appUtils.isFeatureEnabled(context, "str")) {
            storeItem.setVisible(false);
        }
        if (!appUtils.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }

        // When night mode is on (modType 2), the night item shows the tdisgracBracele title
        // instead of its menu title.
        if (modType == 2) {
            nightItem.setTitle(getResources().getString(R.string.tdisgracBracele));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appUtils.setActivityActive(false, this);
        if (extraData != null)
            extraData = null;

        // Detaches the adapter and swaps out its cursor, so the grid no longer refers to loaded
        // data.
        if (gridView != null)
            gridView.setAdapter(null);
        if (bookAdapter != null)
            bookAdapter.swapCursor(null);
        if (cursorViewBinder != null) {
            cursorViewBinder = null;
        }

        // Any of the three dialogs still showing is dismissed, so it does not outlive the activity
        // window.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (adDialog != null) {
            adDialog.dismiss();
            adDialog.cancel();
        }
        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }

        // Removes the delayed scroll if it is still waiting out its 500 ms.
        if (gridView != null) {
            if (pendingScroll != null) {
                gridView.removeCallbacks(pendingScroll);
            }
        }
        // Clears ExtraData in the "BiblePreferences" file opened with MODE_MULTI_PROCESS, so a
        // stored target is not replayed on the next launch.
        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Branches that act in place return true early, and the rest set intent and fall through
        // to the single startActivity at the end.
        Intent intent = null;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.menu_fav) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Favorites");
            intent = new Intent(ChainsPluck.this, FavoritesActivity.class);
        } else if (id == R.id.menu_notes) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Notes");
            intent = new Intent(ChainsPluck.this, NotesActivity.class);
        } else if (id == R.id.menu_high) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Marked");
            intent = new Intent(ChainsPluck.this, HighlightedActivity.class);
        } else if (id == R.id.menu_daily) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Daily");
            String v_text;
            String b_name;
            String verseNumber;
            int c_number;
            int b_id;
            int chapQuant;
            int imgBg;
            // The list holds, by index: 0 chapter count, 1 verse text, 2 book id, 3 book name, 4
            // verse number, 5 chapter number and 7 background. Index 6 is not read, and the
            // numeric entries must parse or this throws.
            ArrayList<String> verseOfDay = appUtils.getDailyVerse(context, "dailyVerse");
            if (verseOfDay.size() > 0) {
                chapQuant = Integer.parseInt(verseOfDay.get(0));
                v_text = verseOfDay.get(1);
                b_id = Integer.parseInt(verseOfDay.get(2));
                b_name = verseOfDay.get(3);
                verseNumber = verseOfDay.get(4);
                c_number = Integer.parseInt(verseOfDay.get(5));
                imgBg = Integer.parseInt(verseOfDay.get(7));
                appUtils.shareAsImage(context, "Main", chapQuant, v_text, b_name, verseNumber, c_number, b_id, imgBg);
                return true;
            } else {
                // With no daily verse stored, the item opens CalleScourge marked "Random" instead
                // of sharing an image.
                intent = new Intent(ChainsPluck.this, CalleScourge.class);
                intent.putExtra("qvimQomea", "Random");
            }
        } else if (id == R.id.menu_random) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Random");
            intent = new Intent(ChainsPluck.this, CalleScourge.class);
            intent.putExtra("qvimQomea", "Random");
        } else if (id == R.id.menu_night) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Night");

            // Toggles between light and dark: 2 becomes 1, 1 becomes 2, and any other stored
            // value, such as -1, becomes 1 (light).
            if (modType == 2) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else if (modType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }

            // The value is saved before recreate so that onCreate reads the new mode and the menu
            // title matches it.
            prefs.edit().putInt("modType", modType).apply();

            if (activity != null && !activity.isFinishing()) {
                activity.recreate();
            }
            return true;
        } else if (id == R.id.menu_rateus) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Rate Us");

            appUtils.rateApp(context);


            return true;
        } else if (id == R.id.menu_more) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "More apps");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(
                    R.string.rstatuteTrembl)));
        } else if (id == R.id.menu_settings) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Settings");
            intent = new Intent(ChainsPluck.this, BriersAstray.class);
        } else if (id == R.id.menu_feedback) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Feedback");

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{getResources().getString(
                            R.string.kgoatsEphes)});
            emailIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.kwouldJehoaha) + ": "
                            + getPackageName());
            // The message/rfc822 type narrows the chooser to apps that handle email.
            emailIntent.setType("message/rfc822");
            intent = Intent.createChooser(emailIntent, getResources()
                    .getString(R.string.jplacedTouches));
        } else if (id == R.id.menu_ads) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Remove ads");
            // If either of the two resource strings is empty, the item does nothing and no
            // subscription screen opens.
            if (getResources().getString(R.string.tforsaAfqgy).equals("") || getResources().getString(R.string.ecustomSometh).equals("")) {
                return true;
            } else {

                intent = new Intent(ChainsPluck.this, SubscriptionActivity.class);
            }
        } else if (id == R.id.menu_share) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Share app");
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The shared text is a resource string followed by a store link built from this app's
            // package name.
            intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.iadultAfflic));
            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    getResources().getString(R.string.tremissiSubject) +
                            "\n https://play.google.com/store/apps/details?id="
                            + getApplicationContext().getPackageName());
            intent.setType("text/plain");
            intent = Intent.createChooser(intent, getResources().getString(R.string.wlipsSnare));
        } else if (id == R.id.menu_store) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Store");
            appUtils.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Video");
            appUtils.openFeature(context, "vid");
            return true;
        } else {
            // Item ids not matched above are still reported as handled.
            return true;
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the pending scroll so it does not fire while the screen is paused.
        if (gridView != null && pendingScroll != null) {
            gridView.removeCallbacks(pendingScroll);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions routes the result to onPermissionsGranted or onPermissionsDenied by
        // request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onStart makes the same check, so the screen can close on either callback.
        if (appUtils.shouldFinish(this)) {
            this.finish();
        }

        // The stored integer becomes the fraction of the scale: fontSize 5 gives "1.5f", which
        // parses to 1.5, and fontSize 12 gives 1.12. parseFloat accepts the trailing f, and
        // fontSize must be a non-negative integer for the string to parse.
        String fontString = "1." + fontSize + "f";

        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontString));

        /* Open the ExtraData intent */
        if (extraData != null && !extraData.equals("")) {
            Intent intent = null;
            // Values matching no case leave intent null, so nothing opens and nothing is cleared.
            switch (extraData) {
                case "Favorites":
                    intent = new Intent(context, FavoritesActivity.class);
                    break;
                case "Notes":
                    intent = new Intent(context, NotesActivity.class);
                    break;
                case "Random":
                    intent = new Intent(context, CalleScourge.class);
                    break;
                case "Daily":
                    String v_text;
                    String b_name;
                    int c_number;
                    int v_number;
                    int b_id;
                    int chapQuant;
                    int imgBg;
                    // The intent is created before the list is checked, so an empty list still
                    // opens CalleScourge, just without extras. Here index 4 is parsed as an int,
                    // unlike the menu branch, which keeps it as a String, so it must be numeric.
                    intent = new Intent(context, CalleScourge.class);
                    ArrayList<String> verseOfDay = appUtils.getDailyVerse(context, "dailyVerse");
                    if (verseOfDay.size() > 0) {
                        chapQuant = Integer.parseInt(verseOfDay.get(0));
                        v_text = verseOfDay.get(1);
                        b_id = Integer.parseInt(verseOfDay.get(2));
                        b_name = verseOfDay.get(3);
                        v_number = Integer.parseInt(verseOfDay.get(4));
                        c_number = Integer.parseInt(verseOfDay.get(5));
                        imgBg = Integer.parseInt(verseOfDay.get(7));

                        intent.putExtra("ChapQuant", chapQuant);
                        intent.putExtra("v_text", v_text);
                        intent.putExtra("b_name", b_name);
                        intent.putExtra("v_number", v_number);
                        intent.putExtra("c_number", c_number);
                        intent.putExtra("b_id", b_id);
                        intent.putExtra("imgBg", imgBg);
                        intent.putExtra("qvimQomea", "Daily");

                    }
                    break;
                case "Remember":
                    String bookName;
                    int chapNumber;
                    int verseNumber;
                    int bookNumber;
                    int chapterCount;
                    // Same pattern for ChapterActivity: an empty list opens it without extras.
                    // Only indexes 0, 2, 3, 4 and 5 are read, and "Daily" is sent as 0.
                    intent = new Intent(context, ChapterActivity.class);

                    ArrayList<String> verseOfRemember = appUtils.getDailyVerse(context, "rememberVerse");
                    if (verseOfRemember.size() > 0) {
                        chapterCount = Integer.parseInt(verseOfRemember.get(0));
                        bookNumber = Integer.parseInt(verseOfRemember.get(2));
                        bookName = verseOfRemember.get(3);
                        chapNumber = Integer.parseInt(verseOfRemember.get(5));
                        verseNumber = Integer.parseInt(verseOfRemember.get(4));

                        intent.putExtra("Book", bookNumber);
                        intent.putExtra("Chap", chapNumber);
                        intent.putExtra("Ver", verseNumber);
                        intent.putExtra("ChapQuant", chapterCount);
                        intent.putExtra("BookName", bookName);
                        intent.putExtra("Daily", 0);
                        intent.putExtra("qvimQomea", "Remember");
                    }
                    break;
                case "Settings":
                    intent = new Intent(context, BriersAstray.class);
                    break;
                default:
                    break;
            }

            // Only a matched target clears the field and the stored value, so the screen opens
            // once. An unrecognised value stays and is checked again on every resume.
            if (intent != null) {
                extraData = null;
                prefs.edit().putString("ExtraData", "").apply();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (appUtils.shouldFinish(this)) {
            this.finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Holds only the most recently posted scroll, and that is the one onPause and onDestroy
     * remove.
     */
    private Runnable pendingScroll;

    /**
     * Highlights the chosen tab with the right_garden background and the hnorthwNoamon colour,
     * sets the other two to no background and white text, then sets sourceUri and schedules a
     * scroll. Unknown keys fall to the first tab.
     */
    public void selectTab(String tabKey, GridView gv) {

        switch (tabKey) {
            case "otrembliRinsed":
                secondTab.setBackgroundResource(R.drawable.right_garden);
                thirdTab.setBackgroundResource(0);
                firstTab.setBackgroundResource(0);

                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(getResources()
                        .getColor(R.color.hnorthwNoamon));

                sourceUri = HimselfFpuwg.getInstance().booksOldUri;
                // Scrolls to lastBook unless it is past oldTestamentBookCount. For example, with oldTestamentBookCount 39,
                // lastBook 45 resets to the top.
                if (lastBook > oldTestamentBookCount) scrollToPosition(gv, 0);
                else
                    scrollToPosition(gv, lastBook);
                break;
            case "ygentileNwakj":
                thirdTab.setBackgroundResource(R.drawable.right_garden);
                firstTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);
                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(getResources()
                        .getColor(R.color.hnorthwNoamon));
                secondTab.setTextColor(Color.WHITE);
                sourceUri = HimselfFpuwg.getInstance().booksNewUri;
                // Offsets by oldTestamentBookCount because this tab starts there. With oldTestamentBookCount 39, lastBook 45
                // scrolls to 6, and lastBook 39 gives 0, which does not scroll.
                if (lastBook < oldTestamentBookCount) scrollToPosition(gv, 0);
                else
                    scrollToPosition(gv, lastBook - oldTestamentBookCount);
                break;
            default:
                firstTab.setBackgroundResource(R.drawable.right_garden);
                thirdTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);

                firstTab.setTextColor(getResources()
                        .getColor(R.color.hnorthwNoamon));
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(Color.WHITE);

                sourceUri = HimselfFpuwg.getInstance().booksUri;
                // The first tab lists every book, so lastBook is used without an offset.
                scrollToPosition(gv, lastBook);
                break;
        }
    }

    /**
     * After 500 ms, a position above 0 selects index position-1 and smoothly brings index
     * position-2 to the top over 120 ms. Position 6 selects index 5 with index 4 at the top, and 0
     * or less does nothing.
     */
    public void scrollToPosition(final GridView gv, final int position) {
        if (gv != null) {
            pendingScroll = new Runnable() {
                @Override
                public void run() {
                    if (position > 0) {
                        gv.setSelection(position - 1);
                        gv.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            };
            gv.postDelayed(pendingScroll, 500L);
        }
    }
}
