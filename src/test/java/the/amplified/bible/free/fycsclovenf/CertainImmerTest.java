/*
 * Tests the CertainImmer chapter grid under Robolectric, against the database that TestSupport
 * prepares before each test. Most tests reach the screen as a user would: tapBookAtHome clicks a
 * book on the ChainsPluck home grid, and the intent it captures is used to build the screen. Other
 * tests build the intent by hand with the "Book", "BookName" and "qvimQomea" extras. The
 * assertions then read the grid cells, the action bar title, the book popup, the menu and the
 * intents the screen starts. Night mode is process-wide, so tearDown resets it after every test.
 */
package the.amplified.bible.free.fycsclovenf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import adapters.HolderCursorAdapter;
import the.amplified.bible.free.ChainsPluck;
import the.amplified.bible.free.R;
import the.amplified.bible.free.TestSupport;
import the.amplified.bible.free.activities.FavoritesActivity;
import the.amplified.bible.free.activities.HighlightedActivity;
import the.amplified.bible.free.activities.SubscriptionActivity;
import the.amplified.bible.free.mantledesce.RepenHandker;
import the.amplified.bible.free.meantaiug.BriersAstray;
import the.amplified.bible.free.screens.NotesActivity;
import the.amplified.bible.free.ui.ChapterActivity;
import the.amplified.bible.free.vujsplane.CalleScourge;

import static the.amplified.bible.free.activities.VersesActivityTest.prefs;

/** The version-B chapter grid, opened from the version-B home screen's book grid. */
@RunWith(RobolectricTestRunner.class)
public class CertainImmerTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so that each one reads the same prepared book and chapter data,
        // on which the counts of 3 asserted below rest.
        TestSupport.readyDatabase();
    }

    /** The intent the version-B home screen builds when the user taps the book at that position. */
    static Intent tapBookAtHome(int position) throws Exception {
        // setup() drives the home screen through create, start and resume, so its book grid is
        // attached and can be clicked.
        ChainsPluck home = Robolectric.buildActivity(ChainsPluck.class).setup().get();
        GridView books = home.findViewById(R.id.vvytaqMurmure);
        // Book cells appear only after the home grid has loaded, so the click waits until a cell
        // exists at the requested position; position 0 gives the Genesis intent that the tests
        // below assert.
        TestSupport.idleUntil(() -> books.getChildCount() > position);
        // Passing the adapter's item ID makes the click reach the grid's item click listener as a
        // real tap would.
        books.performItemClick(books.getChildAt(position), position, books.getAdapter().getItemId(position));
        // Robolectric queues each started intent without starting its target; this takes the one
        // the tap produced.
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Returns the chapter grid only once it has at least one child view, so callers can read and
     * click cells straight away.
     */
    static GridView cells(CertainImmer grid) throws Exception {
        GridView cells = grid.findViewById(R.id.osophereZdwus);
        TestSupport.idleUntil(() -> cells.getChildCount() > 0);
        return cells;
    }

    static TextView cell(GridView cells, int position) {
        // Each cell's tag holds the adapter's ViewHolder, and the tests compare the text color of
        // its text view.
        return ((HolderCursorAdapter.ViewHolder) cells.getChildAt(position).getTag()).textView;
    }

    @Test
    public void showsTheBooksChaptersWithTheLastReadMarkedAndOpensTheTappedOne() throws Exception {
        // A stored chapter of "2" for Genesis should show as checked position 1, because grid
        // positions count from zero.
        prefs().edit().putString("lastGenesis", "2").commit();
        Intent book = tapBookAtHome(0);
        assertEquals(CertainImmer.class.getName(), book.getComponent().getClassName());
        CertainImmer grid = Robolectric.buildActivity(CertainImmer.class, book).setup().get();
        GridView cells = cells(grid);

        // Three cells means the prepared data holds three Genesis chapters, and the same count
        // comes back below as ChapQuant.
        assertEquals(3, cells.getAdapter().getCount());
        assertEquals("Genesis", ((TextView) grid.getSupportActionBar().getCustomView().findViewById(R.id.mmahanaThrou)).getText().toString());
        assertEquals(1, cells.getCheckedItemPosition());
        // The last-read cell has white text, while the other cells use the swaywaSimon color.
        assertEquals(grid.getColor(android.R.color.white), cell(cells, 1).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(grid, R.color.swaywaSimon), cell(cells, 0).getCurrentTextColor());

        // Tapping position 0 opens chapter 1. The intent carries Book 1, Chap 1, the chapter count
        // and the book name, and "lastGenesis" is overwritten from "2" to "1".
        cells.performItemClick(cells.getChildAt(0), 0, cells.getAdapter().getItemId(0));
        Intent chapter = shadowOf(grid).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals(1, chapter.getIntExtra("Book", 0));
        assertEquals(1, chapter.getIntExtra("Chap", 0));
        assertEquals(3, chapter.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", chapter.getStringExtra("BookName"));
        assertEquals("Chap", chapter.getStringExtra("qvimQomea"));
        assertEquals("1", prefs().getString("lastGenesis", null));
    }

    @Test
    public void theGridIsScrolledToTheLastReadChapter() throws Exception {
        prefs().edit().putString("lastGenesis", "2").commit();
        // The chapters are loaded before the grid is first laid out, where the scroll is posted.
        ActivityController<CertainImmer> controller = Robolectric.buildActivity(CertainImmer.class, tapBookAtHome(0)).create().start();
        GridView cells = controller.get().findViewById(R.id.osophereZdwus);
        // Waiting for all 3 chapters before resume means the scroll posted at layout has its
        // target row, so a stored "2" can select position 1.
        TestSupport.idleUntil(() -> cells.getAdapter().getCount() == 3);
        controller.resume().visible();
        // Runs the posted scroll so that the selection can be read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, cells.getSelectedItemPosition());
    }

    @Test
    public void backFromTheReaderShowsTheChapterJustReadMarked() throws Exception {
        // Book 40 and the "Main" source are set by hand, so this case does not go through the home
        // grid.
        Intent matthew = new Intent(TestSupport.context(), CertainImmer.class).putExtra("Book", 40).putExtra("BookName", "Matthew").putExtra("qvimQomea", "Main");
        ActivityController<CertainImmer> controller = Robolectric.buildActivity(CertainImmer.class, matthew).setup();
        GridView cells = cells(controller.get());
        // Clicking position 1 opens chapter 2 of Matthew. The reader intent is then taken off the
        // queue so that the next intent read is the screen's own restart.
        cells.performItemClick(cells.getChildAt(1), 1, cells.getAdapter().getItemId(1));
        shadowOf(controller.get()).getNextStartedActivity();
        // When the screen comes back through restart, it finishes and starts a fresh copy of
        // itself instead of redrawing in place.
        controller.pause().stop().restart();

        assertTrue(controller.get().isFinishing());
        CertainImmer fresh = Robolectric.buildActivity(CertainImmer.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        // The fresh copy shows position 1, the chapter opened before, as checked.
        assertEquals(1, cells(fresh).getCheckedItemPosition());
    }

    @Test
    public void theTitleOpensTheBookPopupAndAPickedBookShowsItsChapters() throws Exception {
        CertainImmer grid = Robolectric.buildActivity(CertainImmer.class, tapBookAtHome(0)).setup().get();
        grid.getSupportActionBar().getCustomView().findViewById(R.id.mmahanaThrou).performClick();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        // The popup checks index 0 because the screen was opened for Genesis, the first book.
        assertEquals(0, popup.getListView().getCheckedItemPosition());

        // List index 18 is the nineteenth book, so the picked book arrives as Book 19, Psalms, in
        // a new intent for this same screen class.
        shadowOf(popup).clickOnItem(18);
        Intent psalms = shadowOf(grid).getNextStartedActivity();
        assertEquals(CertainImmer.class.getName(), psalms.getComponent().getClassName());
        assertEquals(19, psalms.getIntExtra("Book", 0));
        assertEquals("Psalms", psalms.getStringExtra("BookName"));
        assertEquals(3, cells(Robolectric.buildActivity(CertainImmer.class, psalms).setup().get()).getAdapter().getCount());
    }

    @Test
    public void theMenuOpensHomeTheListsTheDailyAndARandomVerse() throws Exception {
        // Runs the receiver directly before the screen opens; the daily-verse check below compares
        // the intent against the "dailyVerse" preference it leaves behind.
        new RepenHandker().onReceive(TestSupport.context(), new Intent("1"));
        CertainImmer grid = Robolectric.buildActivity(CertainImmer.class, tapBookAtHome(0)).setup().get();
        // The screens and targets arrays are read in pairs by index, so both must keep the same
        // order and length.
        int[] screens = {R.id.menu_home, R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_settings, R.id.menu_ads};
        Class<?>[] targets = {ChainsPluck.class, FavoritesActivity.class, NotesActivity.class, HighlightedActivity.class, BriersAstray.class, SubscriptionActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Each click starts one activity and getNextStartedActivity consumes it, so each check
            // reads the intent of the item just clicked.
            shadowOf(grid).clickMenuItem(screens[i]);
            assertEquals(targets[i].getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(the.amplified.bible.free.activities.VersesActivityTest.optionsMenu(grid).findItem(R.id.menu_home).isVisible());

        shadowOf(grid).clickMenuItem(R.id.menu_daily);
        Intent daily = shadowOf(grid).getNextStartedActivity();
        assertEquals(CalleScourge.class.getName(), daily.getComponent().getClassName());
        // The stored value is split on "|" into at most 8 fields, so any "|" inside the verse text
        // stays in field 7. Fields 2, 3, 6 and 7 must match the chapter, verse, book name and text
        // that the intent carries.
        String[] stored = prefs().getString("dailyVerse", "").split("\\|", 8);
        assertEquals(stored[7], daily.getStringExtra("v_text"));
        assertEquals(stored[6], daily.getStringExtra("b_name"));
        assertEquals(Integer.parseInt(stored[3]), daily.getIntExtra("v_number", 0));
        assertEquals(Integer.parseInt(stored[2]), daily.getIntExtra("c_number", 0));

        shadowOf(grid).clickMenuItem(R.id.menu_random);
        Intent random = shadowOf(grid).getNextStartedActivity();
        assertEquals(CalleScourge.class.getName(), random.getComponent().getClassName());
        assertEquals("Random", random.getStringExtra("qvimQomea"));

        shadowOf(grid).clickMenuItem(R.id.menu_more);
        // The more item starts an intent whose data is the rstatuteTrembl string. Feedback wraps
        // its mail intent in a chooser, and the chooser's EXTRA_INTENT holds the recipient list.
        assertEquals(grid.getString(R.string.rstatuteTrembl), shadowOf(grid).getNextStartedActivity().getDataString());
        shadowOf(grid).clickMenuItem(R.id.menu_feedback);
        Intent mail = shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(grid.getString(R.string.kgoatsEphes), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void backAfterARememberOpenReturnsHome() throws Exception {
        Intent remembered = new Intent(TestSupport.context(), CertainImmer.class).putExtra("Book", 1).putExtra("BookName", "Genesis").putExtra("qvimQomea", "Remember");
        // Opened with the "Remember" source, back must finish the screen, start the home screen
        // and pass the same source on.
        CertainImmer grid = Robolectric.buildActivity(CertainImmer.class, remembered).setup().get();
        grid.onBackPressed();
        assertTrue(grid.isFinishing());
        Intent home = shadowOf(grid).getNextStartedActivity();
        assertEquals(ChainsPluck.class.getName(), home.getComponent().getClassName());
        assertEquals("Remember", home.getStringExtra("qvimQomea"));
    }

    @Test
    public void nightModeIsSwitchedAndSaved() throws Exception {
        CertainImmer grid = Robolectric.buildActivity(CertainImmer.class, tapBookAtHome(0)).setup().get();
        // The screen is recreated by the switch; the test stops before the looper runs that.
        shadowOf(grid).clickMenuItem(R.id.menu_night);
        // The switch selects night mode and stores modType 2; the default of 1 in getInt makes the
        // check fail if nothing was written.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(2, prefs().getInt("modType", 1));
    }

    @After
    public void tearDown() {
        // The default night mode is static in AppCompatDelegate, so without this reset a later
        // test in the same process would start in night mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}
