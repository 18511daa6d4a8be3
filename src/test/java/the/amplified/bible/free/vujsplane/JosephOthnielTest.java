/*
 * Tests the JosephOthniel chapter grid, mostly opened with the intent HomeActivity starts when a
 * book cell is tapped. The static helpers build that intent, wait for the grid's cells to be laid
 * out and read a cell's text view through its HolderCursorAdapter view holder. The tests cover the
 * last-read chapter: it is kept in BiblePreferences under a per-book key, then highlighted,
 * scrolled to and updated by a tap. They also cover the restart after a return from the reader,
 * the book popup, the menu targets and the night-mode switch. Night mode is a global setting, so
 * @After resets it.
 */
package the.amplified.bible.free.vujsplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.R;
import the.amplified.bible.free.TestSupport;
import the.amplified.bible.free.activities.HighlightedActivity;
import the.amplified.bible.free.activities.NotesActivity;
import the.amplified.bible.free.activities.SubscriptionActivity;
import the.amplified.bible.free.activities.VersesActivity;
import the.amplified.bible.free.meantaiug.BriersAstray;

/** The version-A chapter grid, opened from the home screen's book grid. */
@RunWith(RobolectricTestRunner.class)
public class JosephOthnielTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.readyDatabase();
    }

    /**
     * The same preferences file the screen reads for "lastGenesis" and "modType", so tests can set
     * it up and check it.
     */
    static SharedPreferences prefs() {
        return TestSupport.context().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /** The intent the home screen builds when the user taps the book at that grid position. */
    static Intent tapBookAtHome(int position) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView books = home.findViewById(R.id.csweetDisobed);
        // Waits until the cell at that position exists, because performItemClick needs its view.
        TestSupport.idleUntil(() -> books.getChildCount() > position);
        books.performItemClick(books.getChildAt(position), position, books.getAdapter().getItemId(position));
        // Returns the recorded intent without launching it, so each test builds the grid with its
        // own lifecycle steps.
        return shadowOf(home).getNextStartedActivity();
    }

    public static GridView cells(JosephOthniel grid) throws Exception {
        GridView cells = grid.findViewById(R.id.tdmhkzLabor);
        // The chapters load asynchronously, so the looper is idled until at least one cell has
        // been laid out.
        TestSupport.idleUntil(() -> cells.getChildCount() > 0);
        return cells;
    }

    static TextView cell(GridView cells, int position) {
        // Each cell's view holder is stored as its tag, and that holder gives the number text
        // view.
        return ((HolderCursorAdapter.ViewHolder) cells.getChildAt(position).getTag()).textView;
    }

    @Test
    public void showsTheBooksChaptersWithTheLastReadMarkedAndOpensTheTappedOne() throws Exception {
        // Chapters are stored as 1-based strings and grid positions are 0-based, so "2" shows as
        // checked position 1 with white text, while the other cells use abrvgqMutter.
        prefs().edit().putString("lastGenesis", "2").commit();
        Intent book = tapBookAtHome(0);
        assertEquals(JosephOthniel.class.getName(), book.getComponent().getClassName());
        JosephOthniel grid = Robolectric.buildActivity(JosephOthniel.class, book).setup().get();
        GridView cells = cells(grid);

        assertEquals(3, cells.getAdapter().getCount());
        assertEquals("Genesis", ((TextView) grid.getSupportActionBar().getCustomView().findViewById(R.id.hgjncfImage)).getText().toString());
        assertEquals("1", cell(cells, 0).getText().toString());
        assertEquals(1, cells.getCheckedItemPosition());
        assertEquals(grid.getColor(android.R.color.white), cell(cells, 1).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(grid, R.color.abrvgqMutter), cell(cells, 2).getCurrentTextColor());

        // Tapping position 2 opens chapter 3 of book 1 and also stores "3" as the new last-read
        // chapter.
        cells.performItemClick(cells.getChildAt(2), 2, cells.getAdapter().getItemId(2));
        Intent chapter = shadowOf(grid).getNextStartedActivity();
        assertEquals(VersesActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals(1, chapter.getIntExtra("Book", 0));
        assertEquals(3, chapter.getIntExtra("Chap", 0));
        assertEquals(3, chapter.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", chapter.getStringExtra("BookName"));
        assertEquals("3", prefs().getString("lastGenesis", null));
    }

    @Test
    public void openedWithoutABookTheScreenStillOpens() {
        // With no book extras the screen still opens instead of finishing.
        assertFalse(Robolectric.buildActivity(JosephOthniel.class).setup().get().isFinishing());
    }

    @Test
    public void theGridIsScrolledToTheLastReadChapter() throws Exception {
        prefs().edit().putString("lastGenesis", "2").commit();
        // The chapters are loaded before the grid is first laid out, where the scroll is posted.
        ActivityController<JosephOthniel> controller = Robolectric.buildActivity(JosephOthniel.class, tapBookAtHome(0)).create().start();
        GridView cells = controller.get().findViewById(R.id.tdmhkzLabor);
        // Waits for all three chapters before resume, so the scroll posted at first layout finds
        // the items it scrolls to.
        TestSupport.idleUntil(() -> cells.getAdapter().getCount() == 3);
        controller.resume().visible();
        ShadowLooper.idleMainLooper();
        assertEquals(1, cells.getSelectedItemPosition());
    }

    @Test
    public void backFromTheReaderShowsTheChapterJustReadMarked() throws Exception {
        // A hand-built intent for book 40 shows the grid does not depend on the home screen having
        // built it.
        Intent book = new Intent(TestSupport.context(), JosephOthniel.class).putExtra("Book", 40).putExtra("BookName", "Matthew");
        ActivityController<JosephOthniel> controller = Robolectric.buildActivity(JosephOthniel.class, book).setup();
        GridView cells = cells(controller.get());
        // The reader intent is taken and discarded, then pause, stop and restart stand in for
        // coming back from the reader.
        cells.performItemClick(cells.getChildAt(2), 2, cells.getAdapter().getItemId(2));
        shadowOf(controller.get()).getNextStartedActivity();
        controller.pause().stop().restart();

        // On restart the screen finishes and starts itself again; the fresh instance checks
        // position 2, the chapter just read.
        assertTrue(controller.get().isFinishing());
        Intent again = shadowOf(controller.get()).getNextStartedActivity();
        JosephOthniel fresh = Robolectric.buildActivity(JosephOthniel.class, again).setup().get();
        assertEquals(2, cells(fresh).getCheckedItemPosition());
    }

    @Test
    public void theTitleOpensTheBookPopupAndAPickedBookShowsItsChapters() throws Exception {
        JosephOthniel grid = Robolectric.buildActivity(JosephOthniel.class, tapBookAtHome(0)).setup().get();
        grid.getSupportActionBar().getCustomView().findViewById(R.id.hgjncfImage).performClick();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        // The popup lists 66 books, with the current book at position 0 checked.
        assertEquals(66, popup.getListView().getAdapter().getCount());
        assertEquals(0, popup.getListView().getCheckedItemPosition());

        // Positions are 0-based and book numbers are 1-based, so item 39 gives Book 40, Matthew.
        shadowOf(popup).clickOnItem(39);
        Intent matthew = shadowOf(grid).getNextStartedActivity();
        assertEquals(JosephOthniel.class.getName(), matthew.getComponent().getClassName());
        assertEquals(40, matthew.getIntExtra("Book", 0));
        assertEquals("Matthew", matthew.getStringExtra("BookName"));
        // A pick from the popup replaces the screen instead of stacking a second grid on top of
        // it.
        assertTrue(grid.isFinishing());
        assertEquals(3, cells(Robolectric.buildActivity(JosephOthniel.class, matthew).setup().get()).getAdapter().getCount());
    }

    @Test
    public void theMenuOpensTheScreensAndLinksOfTheHomeMenu() throws Exception {
        JosephOthniel grid = Robolectric.buildActivity(JosephOthniel.class, tapBookAtHome(0)).setup().get();
        // The two arrays are paired by index: each menu item must start the class at the same
        // position.
        int[] screens = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_settings, R.id.menu_ads, R.id.menu_store};
        Class<?>[] targets = {ChildGraci.class, NotesActivity.class, HighlightedActivity.class, BriersAstray.class, SubscriptionActivity.class, WebPageActivity.class};
        for (int i = 0; i < screens.length; i++) {
            shadowOf(grid).clickMenuItem(screens[i]);
            assertEquals(targets[i].getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(grid).clickMenuItem(R.id.menu_more);
        assertEquals(grid.getString(R.string.qgladnJehoi), shadowOf(grid).getNextStartedActivity().getDataString());
        shadowOf(grid).clickMenuItem(R.id.menu_rateus);
        assertEquals("market://details?id=" + grid.getPackageName(), shadowOf(grid).getNextStartedActivity().getDataString());
        shadowOf(grid).clickMenuItem(R.id.menu_feedback);
        // Feedback and share go through a chooser, so the real intent is read from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(grid.getString(R.string.npursueLeft), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        shadowOf(grid).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + grid.getPackageName()));
    }

    @Test
    public void nightModeIsSwitchedAndSaved() throws Exception {
        JosephOthniel grid = Robolectric.buildActivity(JosephOthniel.class, tapBookAtHome(0)).setup().get();
        // The screen is recreated by the switch; the test stops before the looper runs that.
        shadowOf(grid).clickMenuItem(R.id.menu_night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // A default of 1 is passed to getInt, so the assertion only passes if the switch actually
        // wrote 2.
        assertEquals(2, prefs().getInt("modType", 1));
    }

    @After
    public void tearDown() {
        // AppCompatDelegate's default night mode is static, so it is reset to keep later tests in
        // day mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}
