/*
 * Shows the home screen: a grid of books loaded from a content provider, with three tabs that each
 * pick a different provider Uri. The chosen tab and the last tapped book are saved in preferences
 * and restored in onCreate. selectTab sets currentUri before loader 112 is created or restarted,
 * and onCreateLoader reads it, so a tab change is always a Uri switch followed by a restart.
 * onCreate also counts launches that come from the splash or intro screens to schedule a one-time
 * alarm and show dialogs on set runs. onResume reads a saved "ExtraData" key to open another
 * screen once, and back press opens an exit dialog instead of closing.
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
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import adapters.cursor.ResultCursorAdapter;
import base.BaseActivity;
import util.SwipeListener;
import pub.devrel.easypermissions.EasyPermissions;
import the.amplified.bible.free.vujsplane.JosephOthniel;
import the.amplified.bible.free.activities.FavoritesActivity;
import the.amplified.bible.free.activities.HighlightedActivity;
import the.amplified.bible.free.activities.NotesActivity;
import the.amplified.bible.free.activities.SubscriptionActivity;
import the.amplified.bible.free.vujsplane.CalleScourge;
import the.amplified.bible.free.meantaiug.AnalyticsTracker;
import the.amplified.bible.free.meantaiug.AppHelper;
import the.amplified.bible.free.meantaiug.HimselfFpuwg;
import the.amplified.bible.free.meantaiug.BriersAstray;

public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;
    /**
     * Parsed from a string resource in onCreate. It is the split point between the second and
     * third tabs when lastBookIndex is mapped to a grid position, and any value below 30 hides the
     * tab row.
     */
    public static int oldTestamentBookCount;
    private Context context;
    private AppCompatActivity activity;
    /**
     * onCreate falls back to this value when the intent has no "Ref" extra or an empty one, so the
     * later equals() calls never see null.
     */
    private String referrer = "nulo";
    /**
     * The Uri that onCreateLoader queries. It is set only from the three HimselfFpuwg fields,
     * which clickAdjacentTab relies on because it compares by reference.
     */
    private Uri currentUri;
    private TextView firstTab, secondTab, thirdTab, headerTitle;
    private GridView bookGrid;
    private TextView selectedBookLabel;
    /**
     * Passed as-is to AppCompatDelegate.setDefaultNightMode, so it must hold a valid night-mode
     * constant. The menu flips it between 1 and 2 and saves it as "modType".
     */
    private int displayMode;
    /**
     * Holds the id of the last tapped grid item, stored as "lastBook" by the item click listener.
     * selectTab turns it into a scroll position for the active tab.
     */
    private int lastBookIndex;
    private Dialog exitDialog;
    private Dialog promoDialog;
    private Dialog toolDialog;
    /**
     * Read from "exits" with a default parsed from a string resource. Only a value above zero lets
     * the exit button show the helper's exit prompt.
     */
    private int exitCount;
    private boolean isPurchased;
    private int fontSize;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private ResultCursorAdapter cursorAdapter;
    private ResultCursorAdapter.ResultViewHolder viewHolder;
    /**
     * Names a screen for onResume to open, such as "Favorites" or "Daily". It is cleared in the
     * field and in prefs once an intent is built, so the screen opens only once.
     */
    private String extraData;
    /**
     * Maps the cursor column "nombre" to the label view in each cell. The item click listener
     * reads that same view to get the book name it passes on.
     */
    private final String[] fromColumns = new String[]{"nombre"};
    private final int[] toViews = new int[]{R.id.fexhortYgwcb};


    /**
     * swapCursor hands back the previous cursor instead of closing it, so it is closed here after
     * the adapter has let go of it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (cursorAdapter != null) {
            Cursor oldCursor = cursorAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Runs on the UI thread after a 500 ms delay, so it acts after the caller returns and after
     * the loader restarted in the same step has had that long to fill the grid. Position 0 does
     * nothing. Position 5 selects index 4 and smooth-scrolls index 3 to the top over 120 ms, which
     * leaves one row visible above the selection.
     */
    public void scrollGridTo(final GridView gridView, final int position) {
        if (gridView != null) {
            gridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (position>0) {
                        gridView.setSelection(position - 1);
                        gridView.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            }, 500);
        }
    }


    /**
     * Changes only the tab styling, currentUri and the scroll; callers restart the loader
     * themselves. Any unknown key falls to the default branch and acts like the first tab, so a
     * stale "lastTab" value still gives a valid screen. The first tab scrolls with lastBookIndex
     * unchanged.
     */
    public void selectTab(String tabKey, GridView gridView) {
        switch (tabKey) {
            case "znecksClothes":
            default: {
                firstTab.setBackgroundResource(R.drawable.exalted_jngxr);
                thirdTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);
                firstTab.setTextColor(getResources().getColor(R.color.ufellowsWasted));
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(Color.WHITE);
                currentUri = HimselfFpuwg.getInstance().booksUri;
                scrollGridTo(gridView, lastBookIndex);
                break;
            }
            case "enumberKidne": {
                secondTab.setBackgroundResource(R.drawable.exalted_jngxr);
                thirdTab.setBackgroundResource(0);
                firstTab.setBackgroundResource(0);
                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(getResources().getColor(R.color.ufellowsWasted));
                currentUri = HimselfFpuwg.getInstance().booksOldUri;

                // lastBookIndex is one list running across both tab ranges, with oldTestamentBookCount
                // as the split. An index past the split belongs to the third tab, so this tab
                // opens at the top.
                if(lastBookIndex>oldTestamentBookCount) {
                    scrollGridTo(gridView, 0);
                } else {
                    scrollGridTo(gridView, lastBookIndex);
                }

                break;
            }
            case "otellAccept": {
                thirdTab.setBackgroundResource(R.drawable.exalted_jngxr);
                firstTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);
                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(getResources().getColor(R.color.ufellowsWasted));
                secondTab.setTextColor(Color.WHITE);
                currentUri = HimselfFpuwg.getInstance().booksNewUri;

                // For example, if oldTestamentBookCount is 39, index 45 scrolls to 6 and selects
                // grid position 5. Index 30 scrolls to 0, which does nothing. Index 39 also gives
                // 0 here, while the second tab, which checks with >, still scrolls to 39.
                if(lastBookIndex<oldTestamentBookCount) {
                    scrollGridTo(gridView, 0);
                } else {
                    scrollGridTo(gridView, lastBookIndex-oldTestamentBookCount);
                }
                break;
            }
        }
    }


    /**
     * Needs cursorAdapter to exist. onCreate builds it right after initLoader, before any result
     * is delivered to the started activity. A cursor that is already closed is skipped, which
     * leaves the previous rows in place.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (!data.isClosed()) {
            cursorAdapter.swapCursor(data);
        }
    }


    /**
     * Matches by reference, not equals(), so currentUri must be the exact field object from
     * HimselfFpuwg, which selectTab assigns. Any other Uri makes this a no-op. The tabs cycle with
     * wrap-around. performClick runs the tab's listener, so the saved tab and the loader restart
     * happen too.
     */
    public void clickAdjacentTab(String direction) {
        switch (direction) {
            case "next":
                if (currentUri == HimselfFpuwg.getInstance().booksUri) {
                    secondTab.performClick();
                } else if (currentUri == HimselfFpuwg.getInstance().booksOldUri) {
                    thirdTab.performClick();
                } else if (currentUri == HimselfFpuwg.getInstance().booksNewUri) {
                    firstTab.performClick();
                }
                break;
            case "prev":
                if (currentUri == HimselfFpuwg.getInstance().booksUri) {
                    thirdTab.performClick();
                } else if (currentUri == HimselfFpuwg.getInstance().booksOldUri) {
                    firstTab.performClick();
                } else if (currentUri == HimselfFpuwg.getInstance().booksNewUri) {
                    secondTab.performClick();
                }
                break;
        }

    }


    @Override
    public void onBackPressed() {
        // A new dialog is built on every press and replaces the field, which onDestroy dismisses.
        // super.onBackPressed is never called, so leaving the app only happens through this
        // dialog's buttons.
        exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        @SuppressLint("InflateParams") LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.sabach_before, null);
        Button exitButton = dialogLayout.findViewById(R.id.yes);
        Button exploreButton = dialogLayout.findViewById(R.id.more);
        Button stayButton = dialogLayout.findViewById(R.id.no);
        ImageView closeButton = dialogLayout.findViewById(R.id.cruz_de_salir);
        exitDialog.setContentView(dialogLayout);
        // The dialog is shown only while the activity is not finishing. The listeners are attached
        // afterwards, which still works because the buttons belong to the inflated layout and not
        // to the dialog.
        if(activity!=null && !activity.isFinishing()) {
            exitDialog.show();
        }
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                exitDialog.dismiss();
                exitDialog.cancel();
                // decide whether to show the prompt before exiting
                if (exitCount > 0 && helper.canShowDialog(context) && !isPurchased && ((BibleApplication) getApplication()).getLaunchCount() > 1) {
                    helper.showExitPrompt(exitCount, context, activity);
                } else {
                    helper.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            }
        });

        exploreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                exitDialog.dismiss();
                exitDialog.cancel();
                if (tracker != null) {
                    tracker.logEvent(context, "Exit menu", "Button", "More");
                }
                // The view intent is started before finishAffinity, while this activity can still
                // launch it. The app is then marked as not running and the task is closed, just as
                // the exit button does.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.qgladnJehoi)));
                startActivity(intent);
                helper.setRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });
        stayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only dismisses, so the user stays on the home screen. The close icon does the
                // same, with a null check.
                exitDialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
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
        setContentView(R.layout.utter_cxgna);
        context = this;
        activity = this;

            // Both setups are guarded by AppState flags, so they run only while those flags are
            // false. setupWindow runs on every create.
            if (!AppState.servicesInitialized) {
                helper.initServices(getApplicationContext());
            }

        if(!AppState.secondaryServicesInitialized) {
            helper.initSecondaryServices(context.getApplicationContext());
        }
        helper.setupWindow(context,getWindow());

        firstTab = findViewById(R.id.znecksClothes);
        secondTab = findViewById(R.id.enumberKidne);
        thirdTab = findViewById(R.id.otellAccept);

        // The resource must parse as an int, or startup throws. Hiding the tab row does not stop
        // swipes from changing tabs, because performClick runs a view's listener even when the
        // view is hidden.
        oldTestamentBookCount = Integer.parseInt(context.getString(R.string.ybereavJosephs));
        LinearLayout testamentTabs = findViewById(R.id.jbsnguLikew);

        if(oldTestamentBookCount<30) {
            testamentTabs.setVisibility(View.GONE);
        }

        // Two stores are used: the global default store for "verTime" and the permission flags,
        // and the store that helper returns for this class's simple name for all the other keys.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this); // Global shared preferences

        prefs = helper.getPreferences(context, HomeActivity.this.getClass().getSimpleName());

        AppState.textKey = prefs.getString("paztrjcniVain", "DEFAULT");

        fontSize = prefs.getInt("fontSize", 0);


        lastBookIndex = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "znecksClothes");
        int isAlarmSet;
        int numberOfRun = prefs.getInt("numRun", 0);
        isAlarmSet = prefs.getInt("isAlarm", 0);

        displayMode = prefs.getInt("modType", 1);    // Light - 1, Dark Mode - 2

        // verTime must be in "hours:minutes" form, because it is split on ':' when the alarm is
        // scheduled.
        String date = helper.getDefaultVerseTime();
        String verTime = sharedPref.getString("verTime", date);
        exitCount = prefs.getInt("exits", Integer.parseInt(getString(R.string.kkmowiStaying)));
        isPurchased = prefs.getBoolean("isPurchased", false);
        extraData = prefs.getString("ExtraData", "");

        // Each permission state is stored as a boolean. Below API 23, canDrawOverlays does not
        // exist and the overlay flag stays false.
        boolean locationPerm = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean phonePerm = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean overlayPerm = false;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            overlayPerm = Settings.canDrawOverlays(context);
        }

        sharedPref.edit().putBoolean("pref_perm_location", locationPerm).apply();
        sharedPref.edit().putBoolean("pref_perm_state", phonePerm).apply();
        sharedPref.edit().putBoolean("pref_perm_overlay", overlayPerm).apply();
        // With readAgain set to false, the defaults from the preference XML are written only on
        // the first run and never overwrite values the user set.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        editor = prefs.edit();
        AppCompatDelegate.setDefaultNightMode(displayMode);

        // Obtener datos del Intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            referrer = bundle.getString("Ref");
        }
        if (referrer == null || referrer.isEmpty()) {
            referrer = "nulo";
        }

        if (tracker != null) {
            tracker.logScreen(this, "Home");
        }

        // Only launches from the splash or intro screens count as runs. Opening this screen from
        // anywhere else leaves numRun, the alarm and the dialogs alone.
        if (referrer.equals("Splash") || referrer.equals("IntroActivity")) {
            numberOfRun++;
            prefs.edit().putInt("numRun", numberOfRun).apply();


            // The isAlarm flag set to 1 below keeps this from running twice, and the string
            // resource must equal "1". For example, "07:05" splits into hours 7 and minutes 5, and
            // the time is passed on as "7:5", without leading zeros. A value with no ':' would
            // throw on timeParts[1].
            if (isAlarmSet == 0 && getResources().getString(R.string.swbfxqCygj).equals("1")) {
                String[] timeParts = verTime.split(":");
                int minutes = Integer.parseInt(timeParts[1]);
                int hours = Integer.parseInt(timeParts[0]);
                String timeString = hours + ":" + minutes;

                helper.scheduleAlarm(1, timeString, context, "day", "mantledesce.RepenHandker", 1, "verTime");
                prefs.edit().putInt("isAlarm", 1).apply();
            }

            // Mostrar el diálogo "tool" cada 2 corridas
            if (numberOfRun >= 2 && numberOfRun % 2 == 0) {
                toolDialog = helper.showDialogOfType(context, "tool");
            }

            //Mostrar DIALOGO PROMOCIONAL en las corridas 3,5,7,11,15,19,23,27,33,39,45
            if ((numberOfRun == 3 || numberOfRun == 5 || numberOfRun == 7 || numberOfRun == 11 || numberOfRun == 15
                    || numberOfRun == 19 || numberOfRun == 23 || numberOfRun == 27 || numberOfRun == 33 || numberOfRun == 39 || numberOfRun == 45)
                    && helper.canShowDialog(context)) {
                // The promo needs a tracker as well as the helper's permission. Elsewhere, the
                // tracker check only guards logging.
                if (referrer != null && tracker != null) {
                    promoDialog = helper.showPromoDialog(context, this);
                }
            }
        }

        // Get a support ActionBar corresponding to this toolbar
        ActionBar actionBar = getSupportActionBar();

        // headerTitle is assigned only in this branch, and its click listener set further down
        // needs it, so the home screen requires a support action bar.
        if (actionBar != null) {
            @SuppressLint("InflateParams") View actionBarLayout = LayoutInflater.from(this).inflate(R.layout.happen_house, null);
            this.headerTitle = actionBarLayout.findViewById(R.id.hgjncfImage);

            // Custom title view in the action bar
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(actionBarLayout);


            actionBar.setDisplayShowCustomEnabled(true);

            actionBar.setElevation(0);

           headerTitle.setText(getResources().getString(R.string.jcorintMetrete));

        }


        bookGrid = findViewById(R.id.csweetDisobed);
        bookGrid.setTextFilterEnabled(true);
        bookGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        // Runs before initLoader so that onCreateLoader sees the saved tab's Uri on the first
        // load. The adapter starts with no cursor and gets rows only in onLoadFinished.
        selectTab(lastTab, bookGrid);

        LoaderManager.getInstance(activity).initLoader(112, null, this);

        // With FLAG_REGISTER_CONTENT_OBSERVER, the adapter watches its cursor for content changes.
        // The empty braces make an anonymous subclass and add no behaviour.
        cursorAdapter = new ResultCursorAdapter(context, R.layout.whoeve_jerusal, null, fromColumns, toViews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {};

        bookGrid.setAdapter(cursorAdapter);


        // The three tab listeners share one order: animate, save the tab key, selectTab, then
        // restartLoader. selectTab must come before the restart because onCreateLoader reads the
        // currentUri it sets.
        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.animateView(bookGrid, 1000);
                editor.putString("lastTab", "znecksClothes").apply();
                selectTab("znecksClothes", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
            }
        });


        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.animateView(bookGrid, 1000);
                editor.putString("lastTab", "enumberKidne").apply();
                selectTab("enumberKidne", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
            }
        });

        thirdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.animateView(bookGrid, 1000);
                editor.putString("lastTab", "otellAccept").apply();
                selectTab("otellAccept", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);

            }
        });

        // The row id from the cursor is cast to int and is both saved as "lastBook" and sent as
        // "Book". The name comes from the cell's label, not from the cursor.
        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                selectedBookLabel = view.findViewById(R.id.fexhortYgwcb);
                String bookName = selectedBookLabel.getText().toString();

                editor.putInt("lastBook", (int) id);
                editor.apply();

                view.setSelected(true);

                Intent intent = new Intent(HomeActivity.this, JosephOthniel.class);
                intent.putExtra("Book", (int) id);
                intent.putExtra("BookName", bookName);
                startActivity(intent);
            }
        });


        // Each tap on the title logs an event and shows the promo dialog, but only when a tracker
        // exists. The dialog replaces promoDialog so onDestroy can dismiss it.
        headerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracker != null) {
                    tracker.logEvent(context, "Home title", "Click", "Play");
                    promoDialog = helper.showPromoDialog(context, HomeActivity.this);
                }
            }
        });


        // A left swipe moves to the next tab and a right swipe to the previous one. Both wrap
        // around through clickAdjacentTab.
        bookGrid.setOnTouchListener(new SwipeListener(HomeActivity.this) {
            @Override
            public void onSwipeLeft() {
                clickAdjacentTab("next");
            }

            @Override
            public void onSwipeRight() {
                clickAdjacentTab("prev");
            }
        });

        helper.register(BibleApplication.getAppContext());


    }


    /**
     * Store and video items are hidden unless the helper enables "str" and "vid". In dark mode the
     * night item gets the other title; a theme toggle recreates the activity, so displayMode is
     * current whenever this runs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.uncircu_didnt, menu);
        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);


        if (!helper.isFeatureEnabled(context,"str")) {
            storeItem.setVisible(false);
        }

        if (!helper.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }

        if (displayMode == 2) { // Dark mode
            nightItem.setTitle(getResources().getString(R.string.lthirdRings));
        }

        return true;
    }


    @Override
    public void onDestroy() {
        // The grid is detached from the adapter before the cursor is dropped, and each dialog is
        // dismissed so it does not outlive the window.
        super.onDestroy();
        helper.setActivityActive(false, this);
        extraData = null;

        if (bookGrid != null) {
            bookGrid.setAdapter(null);
        }

        if(cursorAdapter!=null) {
            cursorAdapter.swapCursor(null);
        }

        if(viewHolder!=null) {
            viewHolder = null;
        }

        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }

        if (promoDialog != null) {
            promoDialog.dismiss();
            promoDialog.cancel();
        }

        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }

        // Clears "ExtraData" in the "BiblePreferences" store, so a pending screen key does not
        // carry into the next create.
        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putString("ExtraData","").apply();
    }

    /**
     * A branch either acts and returns true itself or sets intent and falls through to the single
     * startActivity at the end. Unknown item ids return true without starting anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent = null;

        int itemId = item.getItemId();
        if (itemId == R.id.menu_fav) {
            // Mis favoritos
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Favorites");
            }

            intent = new Intent(this, FavoritesActivity.class);
        } else if (itemId == R.id.menu_notes) {
            // Mis Notas
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Notes");
            }
            intent = new Intent(this, NotesActivity.class);
        } else if (itemId == R.id.menu_high) {
            // Mis marcados
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Marked");
            }
            intent = new Intent(this, HighlightedActivity.class);
        } else if (itemId == R.id.menu_night) {
            // Cambiar el tema
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Night");
            }

            // Any mode other than 1 switches to light. The new mode is saved before recreate, so
            // the rebuilt activity reads it again in onCreate.
            if (displayMode != 1) { // Si no esta en tema claro al tocar cambia a tema claro
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                displayMode = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                displayMode = 2;
            }

            prefs.edit().putInt("modType", displayMode).apply();
            this.recreate();
            return true;

        } else if (itemId == R.id.menu_rateus) {
            // Calificar la App
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Rate Us");
            }
            helper.rateApp(context);
            return true;
        } else if (itemId == R.id.menu_more) {
            // Otras Apps
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "More apps");
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.qgladnJehoi)));
        } else if (itemId == R.id.menu_feedback) {
            // Correo de soporte
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Feedback");
            }
            // The rfc822 type and the chooser limit the choice to apps that handle email. The
            // recipient and subject come from resources plus the package name.
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.npursueLeft)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.avillageTelas)+": " + getPackageName());
            intent.setType("message/rfc822");
            intent = Intent.createChooser(intent, getResources().getString(R.string.jgaowHoegy));
        } else if (itemId == R.id.menu_settings) {
            // Configuracion
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Settings");
            }
            intent = new Intent(this, BriersAstray.class);
        } else if (itemId == R.id.menu_ads) {
            // Quitar anuncios
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Remove ads");
            }
            // If either of these two resources is empty, the item does nothing and the
            // subscription screen is not opened.
            if (getResources().getString(R.string.ztabithaSanctua).equals("") || getResources().getString(R.string.ceasternMiddl).equals("")) {
                return true;
            }
            intent = new Intent(this, SubscriptionActivity.class);
        } else if (itemId == R.id.menu_share) {

            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Share app");
            }

            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.fkareaTrembl));
            // The shared text ends with a Play Store link built from the running package name, so
            // the link matches whatever package is installed.
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.qjurisdiPurifie)+"\n https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName());
            intent.setType("text/plain");
            intent = Intent.createChooser(intent, getResources().getString(R.string.xztkqmPygns));
        } else if(itemId == R.id.menu_store) {
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Store");
            }
            helper.openFeature(context, "str");
            return true;
        } else if(itemId == R.id.menu_video) {
            // Videos
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Video");
            }
            helper.openFeature(context, "vid");
            return true;
        } else {
            return true;
        }
        startActivity(intent);

        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        if (helper.shouldFinish(this)) {
            finish();
        }

        // Builds the scale as text from the saved setting. For example, fontSize 0 gives "1.0f",
        // which is 1.0, and 2 gives 1.2. Float.parseFloat accepts the trailing f, and 10 gives
        // 1.1.
        String fontString = "1." + fontSize + "f";

        // Aplica el tamaño de letra guardado en los ajustes
        helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontString));

        // The rest only acts when a screen key is pending.
        if (extraData == null || extraData.equals("")) {
            return;
        }

        Intent intent = null;
        switch (extraData) {
            case "Favorites":
                intent = new Intent(context, FavoritesActivity.class);
                break;
            case "Notes":
                intent = new Intent(context, NotesActivity.class);
                break;
            case "Settings":
                intent = new Intent(context, BriersAstray.class);
                break;
            case "Daily":
                intent = new Intent(context, CalleScourge.class);
                // Expects at least eight entries in a fixed order: chapter count, text, book id,
                // book name, verse, chapter, an unused number, and background. Index 6 is parsed
                // and discarded, so it must still be numeric. An empty list starts CalleScourge
                // with no extras.
                ArrayList<String> data = helper.getDailyVerse(context, "dailyVerse");

                if (data.size() > 0) {

                    int chapQuant = Integer.parseInt(data.get(0));
                    String verseText = data.get(1);
                    int bookId = Integer.parseInt(data.get(2));
                    String bookName = data.get(3);
                    int verseNumber = Integer.parseInt(data.get(4));
                    int chapNumber = Integer.parseInt(data.get(5));
                    Integer.parseInt(data.get(6));
                    int imgBg = Integer.parseInt(data.get(7));

                    intent.putExtra("ChapQuant", chapQuant);
                    intent.putExtra("v_text", verseText);
                    intent.putExtra("b_name", bookName);
                    intent.putExtra("v_number", verseNumber);
                    intent.putExtra("c_number", chapNumber);
                    intent.putExtra("b_id", bookId);
                    intent.putExtra("imgBg", imgBg);
                    intent.putExtra("from", "daily");
                }

                break;
            case "Random":
                // Random starts CalleScourge without extras, unlike the Daily case.
                intent = new Intent(context, CalleScourge.class);
                break;
        }

        // Only a known key builds an intent, and only then are the field and the pref cleared. An
        // unknown key stays set and is checked again on every resume.
        if (intent != null) {
            extraData = null;
            prefs.edit().putString("ExtraData", "").apply();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        }

    }



    @Override
    public void onStart()
    {
        super.onStart();
        // Runs the same shouldFinish check as onResume, so the screen closes as soon as it becomes
        // visible if the helper says so.
        if (helper.shouldFinish(this)) {

            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * The id and args are ignored, since only loader 112 is used. If no tab has set a Uri yet, the
     * first tab's Uri is used. The null projection, selection and sort order ask the provider for
     * all columns of every row in its own order.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if(currentUri==null) {
            currentUri = HimselfFpuwg.getInstance().booksUri;
        }

        return new CursorLoader(activity, currentUri, null, null, null, null);
    }
}
