/*
 * Robolectric tests drive the home screen through the same path a real start takes: the launcher
 * activity from the manifest runs, its next intent builds HomeActivity, and the test waits until
 * the book grid has rows. Each test then acts through tab clicks, swipes, menu items, dialogs,
 * back presses or the toolbar service. It checks the intents that were started, the dialogs shown,
 * and the values written to the "test" preferences. Static state such as AppState, the database
 * singleton and the night mode carries over between tests, so freshApp and every startApp reset it
 * through TestSupport before a screen is built. Preferences are not reset by startApp, so later
 * starts see what earlier ones stored.
 */
package the.amplified.bible.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import adapters.cursor.ResultCursorAdapter;
import the.amplified.bible.free.activities.FavoritesActivity;
import the.amplified.bible.free.activities.HighlightedActivity;
import the.amplified.bible.free.activities.NotesActivity;
import the.amplified.bible.free.activities.SubscriptionActivity;
import the.amplified.bible.free.activities.VersesActivity;
import the.amplified.bible.free.activities.VersesActivityTest;
import the.amplified.bible.free.mantledesce.RepenHandker;
import the.amplified.bible.free.meantaiug.AppHelper;
import the.amplified.bible.free.meantaiug.BriersAstray;
import the.amplified.bible.free.util.ToolbarService;
import the.amplified.bible.free.vujsplane.CalleScourge;
import the.amplified.bible.free.vujsplane.JosephOthniel;
import the.amplified.bible.free.vujsplane.JosephOthnielTest;
import the.amplified.bible.free.vujsplane.WebPageActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The "test" preference file; the assertions read counters and choices from it after each
     * action on the screen.
     */
    private SharedPreferences prefs;

    @Before
    public void freshApp() throws Exception {
        TestSupport.freshProcess();
        AppState.appRunning = true;
        // launchCount starts at zero here; the exit-rating test raises it to 1 and then 2 to reach
        // its other cases.
        AppState.launchCount = 0;
        // Set after freshProcess, which leaves MODE_NIGHT_NO, so the night-mode test can see the
        // switch to YES and then back to NO.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        prefs = AppHelper.INSTANCE.getPreferences(TestSupport.context(), "test");
    }

    @Test
    public void tabsAndSwipesShowAllBooksOrOneSideOfTheSplit() throws Exception {
        HomeActivity home = startApp().get();
        GridView grid = home.findViewById(R.id.csweetDisobed);
        assertEquals(66, books(grid).size());

        // The enumberKidne tab narrows the 66 books to 39, so the last one sits at index 38.
        home.findViewById(R.id.enumberKidne).performClick();
        waitForBooks(grid, 39);
        assertEquals("Malachi", books(grid).get(38));

        // A leftward fling of 300 pixels steps to the next tab (27 books), and that tab's id is
        // saved under lastTab.
        swipe(grid, -300);
        waitForBooks(grid, 27);
        assertEquals("Matthew", books(grid).get(0));
        assertEquals("otellAccept", prefs.getString("lastTab", ""));

        // Two rightward flings step back through 39 books to 66, so the tab order is
        // znecksClothes, enumberKidne, otellAccept.
        swipe(grid, 300);
        waitForBooks(grid, 39);
        swipe(grid, 300);
        waitForBooks(grid, 66);
        assertEquals("znecksClothes", prefs.getString("lastTab", ""));
    }

    @Test
    public void tappingABookOpensItsChapterGridAndTheNextStartScrollsBackToIt() throws Exception {
        HomeActivity home = startApp().get();
        GridView grid = home.findViewById(R.id.csweetDisobed);
        home.findViewById(R.id.otellAccept).performClick();
        waitForBooks(grid, 27);

        // Position 5 of the 27 books is Romans and its Book extra is 45, which is 39 + 5 + 1: Book
        // counts from 1 across all 66.
        tapBook(grid, 5);
        Intent chapters = shadowOf(home).getNextStartedActivity();
        assertEquals(JosephOthniel.class.getName(), chapters.getComponent().getClassName());
        assertEquals(45, chapters.getIntExtra("Book", 0));
        assertEquals("Romans", chapters.getStringExtra("BookName"));

        // A second start opens on the saved tab (27 books) rather than on all 66.
        HomeActivity again = startApp().get();
        GridView againGrid = again.findViewById(R.id.csweetDisobed);
        assertEquals(27, books(againGrid).size());
        // The selection is read only after 600 ms of main-looper time have passed, by which point
        // the grid has moved back to the tapped position 5.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(5, againGrid.getSelectedItemPosition());
    }

    @Test
    public void menuOpensTheListsSettingsStoreLinksAndWebSections() throws Exception {
        HomeActivity home = startApp().get();
        Menu menu = optionsMenu(home);
        assertTrue(menu.findItem(R.id.menu_store).isVisible());
        assertTrue(menu.findItem(R.id.menu_video).isVisible());

        // clickMenu both clicks the item and pops the intent it started, so each check sees only
        // its own item's intent.
        assertEquals(FavoritesActivity.class.getName(), clickMenu(home, R.id.menu_fav).getComponent().getClassName());
        assertEquals(NotesActivity.class.getName(), clickMenu(home, R.id.menu_notes).getComponent().getClassName());
        assertEquals(HighlightedActivity.class.getName(), clickMenu(home, R.id.menu_high).getComponent().getClassName());
        assertEquals(BriersAstray.class.getName(), clickMenu(home, R.id.menu_settings).getComponent().getClassName());
        assertEquals(SubscriptionActivity.class.getName(), clickMenu(home, R.id.menu_ads).getComponent().getClassName());

        assertEquals("market://details?id=the.amplified.bible.free", clickMenu(home, R.id.menu_rateus).getDataString());
        assertEquals(home.getString(R.string.qgladnJehoi), clickMenu(home, R.id.menu_more).getDataString());
        // Feedback and share start an outer intent that carries the real send intent under
        // EXTRA_INTENT.
        Intent feedback = clickMenu(home, R.id.menu_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals(home.getString(R.string.npursueLeft), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent share = clickMenu(home, R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=the.amplified.bible.free"));

        // Store and video both open WebPageActivity and are told apart only by the whoUrl extra.
        Intent store = clickMenu(home, R.id.menu_store);
        assertEquals(WebPageActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("str", store.getStringExtra("whoUrl"));
        assertEquals("vid", clickMenu(home, R.id.menu_video).getStringExtra("whoUrl"));
    }

    @Test
    public void nightModeSwitchesTheThemeAndIsRemembered() throws Exception {
        ActivityController<HomeActivity> controller = startApp();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_night);
        // Idling runs whatever the click queued on the main looper before the mode and the
        // preference are read.
        ShadowLooper.idleMainLooper();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // modType 2 records night and 1 records day, as the two clicks show.
        assertEquals(2, prefs.getInt("modType", 0));
        // The menu is built again so the item's new title can be read.
        assertEquals(controller.get().getString(R.string.lthirdRings),
                optionsMenu(controller.get()).findItem(R.id.menu_night).getTitle().toString());

        shadowOf(controller.get()).clickMenuItem(R.id.menu_night);
        ShadowLooper.idleMainLooper();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(1, prefs.getInt("modType", 0));
    }

    @Test
    public void titleTapShowsThePromoDialogWhoseRateOpensTheStore() throws Exception {
        HomeActivity home = startApp().get();
        home.findViewById(R.id.hgjncfImage).performClick();
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=the.amplified.bible.free", shadowOf(home).getNextStartedActivity().getDataString());
        assertEquals(1, prefs.getInt("rateMeNow", 0));
    }

    @Test
    public void backShowsTheExitDialogWhoseButtonsStayLeaveOrOpenMoreApps() throws Exception {
        HomeActivity home = startApp().get();
        Dialog exit = pressBack(home);
        // Neither no nor cruz_de_salir finishes the screen; each only closes the dialog.
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        exit = pressBack(home);
        exit.findViewById(R.id.cruz_de_salir).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        // more starts the qgladnJehoi page, finishes the screen and clears AppState.appRunning.
        pressBack(home).findViewById(R.id.more).performClick();
        assertEquals(home.getString(R.string.qgladnJehoi), shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());
        assertFalse(AppState.appRunning);

        // A new screen is needed because the first one is already finishing.
        HomeActivity again = startApp().get();
        pressBack(again).findViewById(R.id.yes).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void exitAsksForARatingOnlyWithExitsLeftNoPurchaseAndAnEarlierLaunch() throws Exception {
        HomeActivity home = startApp().get();
        // Each pass drives home, then JosephOthniel, then VersesActivity by hand, because
        // Robolectric only records started intents: book 0, its first chapter cell, then the wait
        // until the verse rows load.
        for (int read = 0; read < 2; read++) {
            tapBook(home.findViewById(R.id.csweetDisobed), 0);
            JosephOthniel chapters = Robolectric.buildActivity(JosephOthniel.class, shadowOf(home).getNextStartedActivity()).setup().get();
            GridView cells = JosephOthnielTest.cells(chapters);
            cells.performItemClick(cells.getChildAt(0), 0, cells.getAdapter().getItemId(0));
            VersesActivityTest.waitForRows(Robolectric.buildActivity(VersesActivity.class, shadowOf(chapters).getNextStartedActivity()).setup().get());
        }
        // Here yes shows a rating prompt instead of finishing; its negative button stores exits as
        // 2 and only then finishes.
        pressBack(home).findViewById(R.id.yes).performClick();
        assertFalse(home.isFinishing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, prefs.getInt("exits", 0));
        assertTrue(home.isFinishing());

        // With launchCount 1, yes finishes at once and no prompt holds it back.
        AppState.launchCount = 1;
        HomeActivity firstLaunch = startApp().get();
        pressBack(firstLaunch).findViewById(R.id.yes).performClick();
        assertTrue(firstLaunch.isFinishing());

        // With launchCount 2 and isPurchased stored as true, yes again finishes at once.
        AppState.launchCount = 2;
        prefs.edit().putBoolean("isPurchased", true).commit();
        HomeActivity purchased = startApp().get();
        pressBack(purchased).findViewById(R.id.yes).performClick();
        assertTrue(purchased.isFinishing());
    }

    @Test
    public void eachStartFromTheLauncherCountsARunSchedulesTheDailyVerseOnceAndPromptsOnItsRuns() throws Exception {
        AlarmManager alarms = (AlarmManager) TestSupport.context().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarmShadow = shadowOf(alarms);

        startApp();
        // The first launcher start counts numRun 1, sets the daily alarm for RepenHandker with
        // action "1", and shows no dialog.
        assertEquals(1, prefs.getInt("numRun", 0));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmShadow.getNextScheduledAlarm();
        Intent dailyVerse = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RepenHandker.class.getName(), dailyVerse.getComponent().getClassName());
        assertEquals("1", dailyVerse.getAction());
        assertEquals(1, prefs.getInt("isAlarm", 0));
        assertNull(ShadowDialog.getLatestDialog());

        // The alarm is cancelled, so an empty schedule after the next start shows that no second
        // alarm was set.
        alarms.cancel(alarm.operation);
        startApp();
        assertEquals(2, prefs.getInt("numRun", 0));
        assertTrue(alarmShadow.getScheduledAlarms().isEmpty());
        // The second run shows a dialog, which is dismissed so that the third run's dialog can be
        // told apart from it.
        Dialog tool = ShadowDialog.getLatestDialog();
        assertTrue(tool.isShowing());
        tool.dismiss();

        startApp();
        assertEquals(3, prefs.getInt("numRun", 0));
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo != tool && promo.isShowing());

        // numRun jumps to 4 and the active network is removed; this start shows no new dialog, so
        // the latest one is still promo.
        prefs.edit().putInt("numRun", 4).commit();
        shadowOf((ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startApp();
        assertTrue(ShadowDialog.getLatestDialog() == promo);

        // A HomeActivity built straight from an explicit intent, not through the launcher, leaves
        // numRun at 5, the value the last startApp reached.
        Robolectric.buildActivity(HomeActivity.class, new Intent(TestSupport.context(), HomeActivity.class)).setup();
        assertEquals(5, prefs.getInt("numRun", 0));
    }

    @Test
    public void aToolbarEntryOpensItsScreenOnceOnResume() throws Exception {
        // One launcher start, torn down, runs before any entry; each entry then opens HomeActivity
        // without going through the launcher.
        startApp().pause().stop().destroy();
        String[] entries = {"Favorites", "Notes", "Settings", "Random"};
        Class<?>[] screens = {FavoritesActivity.class, NotesActivity.class, BriersAstray.class, CalleScourge.class};
        for (int i = 0; i < entries.length; i++) {
            ActivityController<HomeActivity> home = openFromToolbar(entries[i]);
            assertEquals(screens[i].getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
            // Opening the entry's screen resets ExtraData to an empty string.
            assertEquals("", prefs.getString("ExtraData", null));
            // A pause and resume starts nothing more, so each entry acts only once.
            home.pause().resume();
            assertNull(shadowOf(home.get()).getNextStartedActivity());
            home.pause().stop().destroy();
        }
    }

    @Test
    public void theDailyEntryOpensTheStoredDailyVerse() throws Exception {
        TestSupport.readyDatabase();
        // The receiver is sent the same action "1" as the alarm; it stores the day's verse in
        // dailyVerse as '|'-separated fields.
        new RepenHandker().onReceive(TestSupport.context(), new Intent("1"));
        // A limit of 8 keeps any '|' inside the verse text, the last field, within that field;
        // field 1 is not compared below.
        String[] stored = prefs.getString("dailyVerse", "").split("\\|", 8);

        Intent verse = shadowOf(openFromToolbar("Daily").get()).getNextStartedActivity();
        assertEquals(CalleScourge.class.getName(), verse.getComponent().getClassName());
        assertEquals(Integer.parseInt(stored[0]), verse.getIntExtra("b_id", -1));
        assertEquals(Integer.parseInt(stored[2]), verse.getIntExtra("c_number", -1));
        assertEquals(Integer.parseInt(stored[3]), verse.getIntExtra("v_number", -1));
        assertEquals(Integer.parseInt(stored[4]), verse.getIntExtra("imgBg", -1));
        assertEquals(Integer.parseInt(stored[5]), verse.getIntExtra("ChapQuant", -1));
        assertEquals(stored[6], verse.getStringExtra("b_name"));
        assertEquals(stored[7], verse.getStringExtra("v_text"));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Starts the app in a new process as the launcher does and returns the home screen once its
     * books show.
     */
    static ActivityController<HomeActivity> startApp() throws Exception {
        // The reset comes first so the launcher meets no earlier database singleton and a newly
        // installed provider.
        TestSupport.freshProcess();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TestSupport.context().getPackageName());
        ResolveInfo launcher = TestSupport.context().getPackageManager().resolveActivity(launch, 0);
        Activity first = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // The launcher screen starts the next one only after work on the looper, so the test idles
        // until that intent is recorded.
        TestSupport.idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        // HomeActivity is built from the launcher's own intent, so it gets the same extras a real
        // start would pass.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        GridView grid = home.get().findViewById(R.id.csweetDisobed);
        // Books load off the main thread; the grid counts as shown once its adapter has at least
        // one row.
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return home;
    }

    /** Picks a quick-toolbar entry: the service stores it and opens the home screen. */
    private static ActivityController<HomeActivity> openFromToolbar(String entry) {
        // The service's start of HomeActivity is recorded on the application, not on an activity,
        // so it is read from there.
        Robolectric.buildService(ToolbarService.class, new Intent(TestSupport.context(), ToolbarService.class).putExtra("ExtraData", entry))
                .create().startCommand(0, 1);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, home).setup();
    }

    /**
     * Builds every cell through the adapter instead of reading on-screen children, so rows outside
     * the visible area are included too.
     */
    static List<String> books(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            names.add(((ResultCursorAdapter.ResultViewHolder) cell.getTag()).textView.getText().toString());
        }
        return names;
    }

    static void waitForBooks(GridView grid, int count) throws InterruptedException {
        // Fails after about 500 rounds of 10 ms if the count never matches.
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() == count);
    }

    static void tapBook(GridView grid, int position) {
        ShadowLooper.idleMainLooper();
        // A GridView holds children only for visible rows, so the child index is the position
        // minus the first visible one.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, grid.getItemIdAtPosition(position));
    }

    /** A horizontal fling across the grid, once a tab switch has stopped blocking touches. */
    static void swipe(View view, float dx) {
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // The down, move and up events are 10 ms apart; with dx -300 the finger goes from x 200
        // through 50 to -100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + dx, 100, 0));
    }

    /** The options menu as the screen builds it. */
    static Menu optionsMenu(Activity activity) {
        // The PopupMenu only supplies an empty Menu; filling it through onCreateOptionsMenu gives
        // the titles and visibility without an action bar.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static Intent clickMenu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        // Returns null when the item started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    static Dialog pressBack(Activity activity) {
        activity.onBackPressed();
        // The latest dialog must be showing, so a back press that shows nothing fails here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
