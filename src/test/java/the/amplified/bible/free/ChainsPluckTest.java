/*
 * Robolectric tests of the ChainsPluck home screen: its book tabs and swipes, book taps, options
 * menu, night mode, title and exit dialogs, the run-count prompts of a splash start, the
 * permission request and the pending "ExtraData" entry it opens on resume. Each test opens the
 * screen either the way the chapter grid's Home item does or the way the splash does. It then
 * waits until the book grid has rows. Gesture and menu helpers come from HomeActivityTest.
 */
package the.amplified.bible.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static the.amplified.bible.free.HomeActivityTest.books;
import static the.amplified.bible.free.HomeActivityTest.clickMenu;
import static the.amplified.bible.free.HomeActivityTest.optionsMenu;
import static the.amplified.bible.free.HomeActivityTest.pressBack;
import static the.amplified.bible.free.HomeActivityTest.swipe;
import static the.amplified.bible.free.HomeActivityTest.tapBook;
import static the.amplified.bible.free.HomeActivityTest.waitForBooks;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import the.amplified.bible.free.activities.FavoritesActivity;
import the.amplified.bible.free.activities.HighlightedActivity;
import the.amplified.bible.free.activities.SubscriptionActivity;
import the.amplified.bible.free.fycsclovenf.CertainImmer;
import the.amplified.bible.free.mantledesce.RepenHandker;
import the.amplified.bible.free.meantaiug.AppHelper;
import the.amplified.bible.free.meantaiug.BriersAstray;
import the.amplified.bible.free.screens.NotesActivity;
import the.amplified.bible.free.ui.ChapterActivity;
import the.amplified.bible.free.vujsplane.CalleScourge;
import the.amplified.bible.free.vujsplane.WebPageActivity;

@RunWith(RobolectricTestRunner.class)
public class ChainsPluckTest {

    /**
     * The "test" preferences that the screen reads and writes. The tests seed and check values
     * here.
     */
    private SharedPreferences prefs;

    /**
     * Runs before each test. It readies the sample database, marks the app as running and resets
     * the night mode held statically by AppCompatDelegate, so each test starts from follow-system.
     */
    @Before
    public void readyApp() throws Exception {
        TestSupport.readyDatabase();
        AppState.appRunning = true;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        prefs = AppHelper.INSTANCE.getPreferences(TestSupport.context(), "test");
    }

    @Test
    public void tabsAndSwipesShowAllBooksOrOneSideOfTheSplit() throws Exception {
        ChainsPluck home = openFromChapterGrid().get();
        GridView grid = home.findViewById(R.id.vvytaqMurmure);
        // The first open shows all 66 books.
        assertEquals(66, books(grid).size());

        // This tab shows the 27 books from Matthew on.
        home.findViewById(R.id.ygentileNwakj).performClick();
        waitForBooks(grid, 27);
        assertEquals("Matthew", books(grid).get(0));

        // A swipe to the left moves from the 27-book tab to all 66, then to the 39 ending with
        // Malachi. A swipe to the right goes back to 66, and the tab in view is saved as lastTab.
        swipe(grid, -300);
        waitForBooks(grid, 66);
        swipe(grid, -300);
        waitForBooks(grid, 39);
        assertEquals("Malachi", books(grid).get(38));
        swipe(grid, 300);
        waitForBooks(grid, 66);
        assertEquals("zpwunaPoor", prefs.getString("lastTab", ""));
    }

    @Test
    public void tappingABookOpensItsChapterGridAndTheNextOpenScrollsBackToIt() throws Exception {
        ChainsPluck home = openFromChapterGrid().get();
        GridView grid = home.findViewById(R.id.vvytaqMurmure);
        // This tab shows 39 books. Tapping position 4 opens the chapter grid for book 5,
        // Deuteronomy, because book numbers start at 1.
        home.findViewById(R.id.otrembliRinsed).performClick();
        waitForBooks(grid, 39);

        tapBook(grid, 4);
        Intent chapters = shadowOf(home).getNextStartedActivity();
        assertEquals(CertainImmer.class.getName(), chapters.getComponent().getClassName());
        assertEquals(5, chapters.getIntExtra("Book", 0));
        assertEquals("Deuteronomy", chapters.getStringExtra("BookName"));

        // The books are loaded before the grid is first laid out, where the scroll back is posted.
        ActivityController<ChainsPluck> next = Robolectric.buildActivity(ChainsPluck.class).create().start();
        GridView again = next.get().findViewById(R.id.vvytaqMurmure);
        TestSupport.idleUntil(() -> again.getAdapter().getCount() > 0);
        next.resume().visible();
        assertEquals(39, books(again).size());
        // After the 600 ms idle the posted scroll must have selected the tapped position 4 again,
        // in the remembered 39-book tab.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(4, again.getSelectedItemPosition());
    }

    @Test
    public void menuOpensTheListsSettingsVersesStoreLinksAndWebSections() throws Exception {
        ChainsPluck home = openFromChapterGrid().get();
        Menu menu = optionsMenu(home);
        // The store and video items must both be visible in this setup.
        assertTrue(menu.findItem(R.id.menu_store).isVisible());
        assertTrue(menu.findItem(R.id.menu_video).isVisible());

        assertEquals(FavoritesActivity.class.getName(), clickMenu(home, R.id.menu_fav).getComponent().getClassName());
        assertEquals(NotesActivity.class.getName(), clickMenu(home, R.id.menu_notes).getComponent().getClassName());
        assertEquals(HighlightedActivity.class.getName(), clickMenu(home, R.id.menu_high).getComponent().getClassName());
        assertEquals(BriersAstray.class.getName(), clickMenu(home, R.id.menu_settings).getComponent().getClassName());
        assertEquals(SubscriptionActivity.class.getName(), clickMenu(home, R.id.menu_ads).getComponent().getClassName());

        // Rate-us opens the store listing by package id, and More opens the address held in a
        // string resource.
        assertEquals("market://details?id=the.amplified.bible.free", clickMenu(home, R.id.menu_rateus).getDataString());
        assertEquals(home.getString(R.string.rstatuteTrembl), clickMenu(home, R.id.menu_more).getDataString());
        // Feedback and share are wrapped in a chooser, so the real intent sits in EXTRA_INTENT.
        Intent feedback = clickMenu(home, R.id.menu_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.kgoatsEphes), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent share = clickMenu(home, R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=the.amplified.bible.free"));

        // Store and video both open WebPageActivity. They differ only in the "whoUrl" section,
        // "str" or "vid".
        Intent store = clickMenu(home, R.id.menu_store);
        assertEquals(WebPageActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("str", store.getStringExtra("whoUrl"));
        assertEquals("vid", clickMenu(home, R.id.menu_video).getStringExtra("whoUrl"));

        Intent random = clickMenu(home, R.id.menu_random);
        assertEquals(CalleScourge.class.getName(), random.getComponent().getClassName());
        assertEquals("Random", random.getStringExtra("qvimQomea"));
    }

    @Test
    public void dailyVerseOpensTheStoredVerseOrARandomOneWhenNoneIsStored() throws Exception {
        ChainsPluck home = openFromChapterGrid().get();
        // With no daily verse stored, the daily item falls back to the random screen.
        assertEquals("Random", clickMenu(home, R.id.menu_daily).getStringExtra("qvimQomea"));

        // Broadcasting action "1" to RepenHandker stores a daily verse as "|"-separated fields.
        // Splitting with a limit of 8 keeps any "|" inside the text, which is the last field. The
        // intent carries field 0 as "b_id", field 3 as "v_number" and field 7 as "v_text".
        new RepenHandker().onReceive(TestSupport.context(), new Intent("1"));
        String[] stored = prefs.getString("dailyVerse", "").split("\\|", 8);
        Intent verse = clickMenu(home, R.id.menu_daily);
        assertEquals(CalleScourge.class.getName(), verse.getComponent().getClassName());
        assertEquals(Integer.parseInt(stored[0]), verse.getIntExtra("b_id", -1));
        assertEquals(Integer.parseInt(stored[3]), verse.getIntExtra("v_number", -1));
        assertEquals(stored[7], verse.getStringExtra("v_text"));
    }

    @Test
    public void nightModeSwitchesTheThemeAndIsRemembered() throws Exception {
        ActivityController<ChainsPluck> controller = openFromChapterGrid();
        // The first click stores modType 2, switches to night-yes and changes the item title. A
        // second click goes to night-no with modType 1. Idling lets the mode change run before the
        // checks.
        shadowOf(controller.get()).clickMenuItem(R.id.menu_night);
        ShadowLooper.idleMainLooper();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(2, prefs.getInt("modType", 0));
        assertEquals(controller.get().getString(R.string.tdisgracBracele),
                optionsMenu(controller.get()).findItem(R.id.menu_night).getTitle().toString());

        shadowOf(controller.get()).clickMenuItem(R.id.menu_night);
        ShadowLooper.idleMainLooper();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(1, prefs.getInt("modType", 0));
    }

    @Test
    public void titleTapShowsThePromoDialog() throws Exception {
        ChainsPluck home = openFromChapterGrid().get();
        // Tapping the title view shows a dialog at once.
        home.findViewById(R.id.mmahanaThrou).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backShowsTheExitDialogWhoseButtonsStayLeaveOrOpenMoreApps() throws Exception {
        // Before opening, the test seeds exits and AppState.launchCount with 2. The exit dialog's
        // no and koamueValuati buttons only dismiss it and leave the screen running.
        prefs.edit().putInt("exits", 2).commit();
        AppState.launchCount = 2;
        ChainsPluck home = openFromChapterGrid().get();
        Dialog exit = pressBack(home);
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        exit = pressBack(home);
        exit.findViewById(R.id.koamueValuati).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        // The more button opens the address from the string resource, finishes the screen and
        // clears AppState.appRunning.
        pressBack(home).findViewById(R.id.more).performClick();
        assertEquals(home.getString(R.string.rstatuteTrembl), shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());
        assertFalse(AppState.appRunning);

        ChainsPluck again = openFromChapterGrid().get();
        exit = pressBack(again);
        // The yes button finishes the screen without showing another dialog, so the latest dialog
        // is still the exit dialog.
        exit.findViewById(R.id.yes).performClick();
        assertTrue(again.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == exit);
    }

    @Test
    public void aSplashStartCountsTheRunAndPromptsOnItsRunsUntilAnswered() throws Exception {
        // Only splash starts add to numRun. The first run shows no dialog. The second shows the
        // dialog whose positive button sets rateMeTool to 1. The third shows a different dialog,
        // and the fourth shows none, so the latest stays the third. The final chapter-grid open
        // leaves numRun at 4.
        openFromSplash();
        assertEquals(1, prefs.getInt("numRun", 0));
        assertNull(ShadowDialog.getLatestDialog());

        openFromSplash();
        Dialog tool = ShadowDialog.getLatestDialog();
        assertTrue(tool.isShowing());
        ((AlertDialog) tool).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, prefs.getInt("rateMeTool", 0));

        openFromSplash();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo != tool && promo.isShowing());
        promo.dismiss();

        openFromSplash();
        assertEquals(4, prefs.getInt("numRun", 0));
        assertTrue(ShadowDialog.getLatestDialog() == promo);

        openFromChapterGrid();
        assertEquals(4, prefs.getInt("numRun", 0));
    }

    @Test
    public void opensAskForTheNotificationPermission() throws Exception {
        // Opening the screen requests POST_NOTIFICATIONS with request code 20.
        ShadowActivity.PermissionsRequest request = shadowOf(openFromChapterGrid().get()).getLastRequestedPermission();
        assertEquals(20, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
    }

    @Test
    public void aPendingEntryOpensItsScreenOnceOnResume() throws Exception {
        // Each pending entry opens its screen. "Random" and "Daily" both lead to CalleScourge
        // because no daily verse is stored. The entry is then reset to "", so a pause and resume
        // opens nothing more.
        String[] entries = {"Favorites", "Notes", "Settings", "Random", "Daily"};
        Class<?>[] screens = {FavoritesActivity.class, NotesActivity.class, BriersAstray.class, CalleScourge.class, CalleScourge.class};
        for (int i = 0; i < entries.length; i++) {
            prefs.edit().putString("ExtraData", entries[i]).commit();
            ActivityController<ChainsPluck> home = openFromChapterGrid();
            assertEquals(screens[i].getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
            assertEquals("", prefs.getString("ExtraData", null));
            shadowOf(home.get()).clearNextStartedActivities();
            home.pause().resume();
            assertNull(shadowOf(home.get()).getNextStartedActivity());
        }
    }

    @Test
    public void theRememberEntryReopensTheRememberedVerseInTheReader() throws Exception {
        // The remembered verse is "|"-separated. Field 0 is the book 43, field 2 the chapter 3,
        // field 3 the verse 5, field 5 the chapter count 21 and field 6 the book name. The reader
        // receives them as extras together with "Remember".
        prefs.edit().putString("rememberVerse", "43|430|3|5|2|21|John|Sample verse 5 of chapter 3")
                .putString("ExtraData", "Remember").commit();
        Intent reader = shadowOf(openFromChapterGrid().get()).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(43, reader.getIntExtra("Book", 0));
        assertEquals(3, reader.getIntExtra("Chap", 0));
        assertEquals(5, reader.getIntExtra("Ver", 0));
        assertEquals(21, reader.getIntExtra("ChapQuant", 0));
        assertEquals("John", reader.getStringExtra("BookName"));
        assertEquals("Remember", reader.getStringExtra("qvimQomea"));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens this home the way the chapter grid's Home item does, once its books show. */
    private static ActivityController<ChainsPluck> openFromChapterGrid() throws Exception {
        // Builds the chapter grid for Genesis and clicks its Home item, so the home screen gets
        // the intent that item actually sends.
        Intent book = new Intent(TestSupport.context(), CertainImmer.class)
                .putExtra("Book", 1).putExtra("BookName", "Genesis").putExtra("qvimQomea", "Main");
        CertainImmer chapters = Robolectric.buildActivity(CertainImmer.class, book).setup().get();
        return open(clickMenu(chapters, R.id.menu_home));
    }

    private static ActivityController<ChainsPluck> openFromSplash() throws Exception {
        return open(new Intent(TestSupport.context(), ChainsPluck.class).putExtra("qvimQomea", "Splash"));
    }

    /**
     * setup runs create, start, resume and visible. The books arrive only after idling, so waiting
     * for a non-empty adapter keeps assertions from reading an empty grid.
     */
    private static ActivityController<ChainsPluck> open(Intent intent) throws Exception {
        ActivityController<ChainsPluck> home = Robolectric.buildActivity(ChainsPluck.class, intent).setup();
        GridView grid = home.get().findViewById(R.id.vvytaqMurmure);
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return home;
    }
}
