/*
 * Robolectric tests for the highlighted-verses screen. Setup marks one verse blue in a freshly
 * prepared database; each test then opens the screen from the home menu and works the list through
 * the Lists helpers. Assertions cover the row's colour and fonts, the context menu and its
 * actions, notes written from the list, and the options menu. One test first switches the home
 * screen to night mode, which is process-wide, so the @After method resets it after every test.
 */
package the.amplified.bible.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import adapters.cursor.ChapterCursorAdapter;
import app.database.BibleDatabase;
import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.R;
import the.amplified.bible.free.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HighlightedActivityTest {

    /**
     * Read directly by assertions, so the tests can check the mark and flag the screen wrote.
     */
    private BibleDatabase db;
    private String matthew12;

    @Before
    public void markMatthew12Blue() throws Exception {
        db = TestSupport.readyDatabase();
        // The lookup takes 400 as the book, while the reader intent below carries 40.
        matthew12 = Lists.verseId(db, 400, 1, 2);
        // Mark code 2 is the one the list draws as SoftBlue. Setup opens no screen, so the
        // night-mode test can change the mode before its screen is created.
        db.toggleMark(matthew12, 2);
    }

    @After
    public void dayMode() {
        // The default night mode is global, not per activity; without this reset, the night test
        // would recolour rows in the tests that run after it.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Goes through the home menu each time, so every test gets a new home screen and a new list
     * screen.
     */
    private ActivityController<HighlightedActivity> open() {
        return Lists.open(Lists.home(), R.id.menu_high, HighlightedActivity.class);
    }

    @Test
    public void homeMenuListsTheMarkedVersesInTheirColourAndATapOpensTheReaderThere() throws Exception {
        HighlightedActivity marked = open().get();
        // The list has its own id on this screen, and Lists.loaded waits for the cursor before any
        // row is read.
        ListView list = Lists.loaded(marked, R.id.lgalileAnger);

        assertEquals(1, Lists.adapter(list).getCount());
        ChapterCursorAdapter.ChapterViewHolder row = Lists.holder(list, 0);
        assertEquals("Matthew", row.bookText.getText().toString());
        assertEquals("1:", row.chapterText.getText().toString());
        assertEquals("2", row.verseNumber.getText().toString());
        assertEquals("Sample commentary on Matthew 1:2", row.commentText.getText().toString());
        // A marked row's background is a ColorDrawable in the colour of its mark.
        assertEquals(ContextCompat.getColor(marked, R.color.SoftBlue), ((ColorDrawable) Lists.row(list, 0).getBackground()).getColor());

        Lists.row(list, 0).performClick();
        Intent reader = shadowOf(marked).getNextStartedActivity();
        assertEquals(VersesActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(40, reader.getIntExtra("Book", 0));
        assertEquals(2, reader.getIntExtra("Ver", 0));
    }

    @Test
    public void clearingTheMarkDropsTheVerseAndShowsTheEmptyText() throws Exception {
        HighlightedActivity marked = open().get();
        ListView list = Lists.loaded(marked, R.id.lgalileAnger);
        // The verse is marked, so the row menu offers to remove the mark instead of opening the
        // sheet.
        assertTrue(Lists.contextMenu(list, 0).contains("Remove mark"));

        // Removing the only mark takes the verse off this list, and the reload below expects no
        // rows.
        Lists.pick(list, 0, R.id.mark);

        assertEquals("0", Lists.mark(db, matthew12));
        assertTrue(ShadowToast.showedToast("Mark removed"));
        Lists.reloaded(marked, R.id.lgalileAnger, 0);
        // The empty text arrives as the latest toast, after the removal toast.
        assertEquals("No highlighted verses yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFavouriteFromTheRowMenuShowsInItalics() throws Exception {
        HighlightedActivity marked = open().get();
        ListView list = Lists.loaded(marked, R.id.lgalileAnger);

        // Flagging a verse here leaves its mark alone, so the reloaded list still holds one row.
        Lists.pick(list, 0, R.id.fav);

        assertTrue(db.isFlagged(matthew12));
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        list = Lists.reloaded(marked, R.id.lgalileAnger, 1);
        // A favourite shows its verse text in italics.
        assertEquals(Typeface.ITALIC, Lists.holder(list, 0).primaryText.getTypeface().getStyle());
        assertTrue(Lists.contextMenu(list, 0).contains("Remove from favorites"));
    }

    @Test
    public void shareCopyAndImageCarryTheVerse() throws Exception {
        HighlightedActivity marked = open().get();
        ListView list = Lists.loaded(marked, R.id.lgalileAnger);

        Lists.pick(list, 0, R.id.share);
        assertTrue(Lists.shared(shadowOf(marked).getNextStartedActivity()).startsWith("\"Sample verse 2 of chapter 1 of Matthew\" Matthew 1:2"));
        // The row's right icon shares directly, without the context menu, and its text carries the
        // store link.
        Lists.holder(list, 0).rightIcon.performClick();
        assertTrue(Lists.shared(shadowOf(marked).getNextStartedActivity()).contains("play.google.com"));
        Lists.pick(list, 0, R.id.copy);
        assertTrue(Lists.clipboard(marked).startsWith("\"Sample verse 2 of chapter 1 of Matthew\""));
        Lists.pick(list, 0, R.id.copycom);
        assertEquals("Sample commentary on Matthew 1:2", Lists.clipboard(marked));

        Lists.pick(list, 0, R.id.share_as_img);
        Intent image = shadowOf(marked).getNextStartedActivity();
        assertEquals("the.amplified.bible.free.vujsplane.CalleScourge", image.getComponent().getClassName());
        assertEquals("Sample verse 2 of chapter 1 of Matthew", image.getStringExtra("v_text"));
        assertEquals(1, image.getIntExtra("c_number", 0));
        // The image intent carries the same extras as on the favourites screen; only some of them
        // are checked here.
        assertEquals(3, image.getIntExtra("ChapQuant", 0));
    }

    @Test
    public void whatsAppIsOfferedOnlyWhenInstalled() throws Exception {
        HighlightedActivity marked = open().get();
        ListView list = Lists.loaded(marked, R.id.lgalileAnger);
        List<String> menu = Lists.contextMenu(list, 0);
        assertFalse(menu.contains("WhatsApp"));
        assertFalse(menu.contains("Listen"));

        Lists.installWhatsApp();
        // Without installWhatsApp first, the whats item would be missing and pick would throw.
        Lists.pick(list, 0, R.id.whats);

        assertEquals("com.whatsapp", shadowOf(marked).getNextStartedActivity().getPackage());
    }

    @Test
    public void aNoteWrittenFromTheListShowsInItsRow() throws Exception {
        ActivityController<HighlightedActivity> controller = open();
        HighlightedActivity marked = controller.get();
        ListView list = Lists.loaded(marked, R.id.lgalileAnger);
        Lists.pick(list, 0, R.id.note);

        Intent back = Lists.writeNote(marked, "Blue for hope");
        // After saving a note, the editor starts this screen again, not the favourites screen.
        assertEquals(HighlightedActivity.class.getName(), back.getComponent().getClassName());
        // Redelivering the intent through the controller is what triggers the reload the next line
        // waits for.
        controller.newIntent(back);

        list = Lists.reloaded(marked, R.id.lgalileAnger, 1);
        assertEquals("Blue for hope", Lists.holder(list, 0).noteText.getText().toString());
        // The item with id 7777 copies the note as it was typed.
        Lists.pick(list, 0, 7777);
        assertEquals("Blue for hope", Lists.clipboard(marked));
    }

    @Test
    public void homeNightModeRecoloursTheMarkedRows() throws Exception {
        HomeActivity home = Lists.home();
        // The night item on the home screen sets the global default night mode, which the screen
        // opened next inherits.
        shadowOf(home).clickMenuItem(R.id.menu_night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // The screen is opened from the same home screen that switched the mode.
        HighlightedActivity marked = Lists.open(home, R.id.menu_high, HighlightedActivity.class).get();
        ListView list = Lists.loaded(marked, R.id.lgalileAnger);

        // In night mode, the verse number takes the ufellowsWasted colour.
        assertEquals(ContextCompat.getColor(marked, R.color.ufellowsWasted), Lists.holder(list, 0).verseNumber.getCurrentTextColor());
    }

    @Test
    public void optionsMenuOpensTheOtherListsSettingsPagesAndFeedback() throws Exception {
        HighlightedActivity marked = open().get();
        Menu menu = Lists.optionsMenu(marked);
        // The highlighted entry is hidden on its own screen, while the store and video entries
        // stay visible.
        assertFalse(menu.findItem(R.id.menu_high).isVisible());
        assertTrue(menu.findItem(R.id.menu_store).isVisible());
        assertTrue(menu.findItem(R.id.menu_video).isVisible());

        // Expected targets in item order; on this screen the notes item opens
        // activities.NotesActivity.
        assertEquals(Arrays.asList("HomeActivity", "activities.FavoritesActivity", "activities.NotesActivity",
                        "meantaiug.BriersAstray", "activities.SubscriptionActivity", "vujsplane.WebPageActivity str",
                        "vujsplane.WebPageActivity vid", "mail feedback@example.com"),
                Lists.menuTargets(marked, R.id.menu_home, R.id.menu_fav, R.id.menu_notes, R.id.menu_settings,
                        R.id.menu_ads, R.id.menu_store, R.id.menu_video, R.id.menu_feedback));
    }
}
