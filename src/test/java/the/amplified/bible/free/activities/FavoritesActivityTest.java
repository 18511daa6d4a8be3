/*
 * Robolectric tests for the favourites screen, reached the way a user does it. Each test flags one
 * verse in a freshly prepared database, opens the home screen and picks its favourites item, then
 * works the list through the Lists helpers: the row's menu icon, the context menu, the colour
 * sheet and the note editor. Effects are checked in the database, in toasts, on the clipboard and
 * in the intents the screen starts. The list is fed by a loader, so a test that changes data waits
 * with Lists.reloaded before it reads rows again.
 */
package the.amplified.bible.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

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
import the.amplified.bible.free.R;
import the.amplified.bible.free.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    /**
     * Shared by setup and the tests, so assertions can read flags and marks straight from the
     * database the screen uses.
     */
    private BibleDatabase db;
    private String matthew12;
    /**
     * Kept so a test can hand the note editor's intent back to the same running screen with
     * newIntent.
     */
    private ActivityController<FavoritesActivity> controller;
    private FavoritesActivity favorites;

    @Before
    public void favouriteMatthew12() throws Exception {
        db = TestSupport.readyDatabase();
        // The database lookup takes 400 as the book, while the intents checked below carry 40. The
        // resulting _id is what toggleFlag, isFlagged and Lists.mark expect.
        matthew12 = Lists.verseId(db, 400, 1, 2);
        // Flagging happens before the screen is opened, because the list loads during setup and
        // must find exactly this one favourite.
        db.toggleFlag(matthew12);
        // Lists.open clicks the favourites item on a new home screen and asserts that the started
        // intent targets FavoritesActivity. It then builds the screen from that same intent, so
        // any extras the home screen adds reach it.
        controller = Lists.open(Lists.home(), R.id.menu_fav, FavoritesActivity.class);
        favorites = controller.get();
    }

    @Test
    public void homeMenuListsTheFavouritesAndATapOpensTheReaderThere() throws Exception {
        // Lists.loaded waits until the adapter holds a cursor and then idles the main looper.
        // Without that idle the rows are not laid out and Lists.row returns null.
        ListView list = Lists.loaded(favorites, R.id.mmeasurPvkdr);

        // The count leaves out the list header, because Lists.adapter unwraps the
        // HeaderViewListAdapter to reach the cursor adapter.
        assertEquals(1, Lists.adapter(list).getCount());
        ChapterCursorAdapter.ChapterViewHolder row = Lists.holder(list, 0);
        Lists.assertMatthew12(row);
        assertEquals("Sample commentary on Matthew 1:2", row.commentText.getText().toString());

        // A click on the row itself, not on its menu icon, starts the reader at the verse.
        Lists.row(list, 0).performClick();
        Intent reader = shadowOf(favorites).getNextStartedActivity();
        assertEquals(40, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(2, reader.getIntExtra("Ver", 0));
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Matthew", reader.getStringExtra("BookName"));
    }

    @Test
    public void removingTheLastFavouriteEmptiesTheListAndShowsItsEmptyText() throws Exception {
        ListView list = Lists.loaded(favorites, R.id.mmeasurPvkdr);
        // Lists.contextMenu dismisses the dialog after reading its titles, so the pick below opens
        // a fresh one.
        assertTrue(Lists.contextMenu(list, 0).contains("Remove from favorites"));

        // On a verse that is already flagged, the fav item unflags it; if the item were missing,
        // pick would fail with an AssertionError.
        Lists.pick(list, 0, R.id.fav);

        assertFalse(db.isFlagged(matthew12));
        assertTrue(ShadowToast.showedToast("Removed from favorites"));
        // After the reload the list is empty and the screen shows its empty text as a toast. That
        // is why the removal toast is found with showedToast, while the empty text must be the
        // latest toast.
        Lists.reloaded(favorites, R.id.mmeasurPvkdr, 0);
        assertEquals("No favorites yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aColourFromTheSheetMarksTheVerseAndMarkAgainClearsIt() throws Exception {
        ListView list = Lists.loaded(favorites, R.id.mmeasurPvkdr);
        // For an unmarked verse, the mark item opens the colour sheet; Lists.sheet then taps the
        // blue button in the latest dialog.
        Lists.pick(list, 0, R.id.mark);
        Lists.sheet(R.id.blue);

        assertTrue(ShadowToast.showedToast("Verse marked"));
        // Marking does not unflag the verse, so the reloaded list still holds one row.
        list = Lists.reloaded(favorites, R.id.mmeasurPvkdr, 1);
        assertEquals(ContextCompat.getColor(favorites, R.color.SoftBlue), ((ColorDrawable) Lists.row(list, 0).getBackground()).getColor());
        // The blue button stores code "2", read back through getMarkedVerses.
        assertEquals("2", Lists.mark(db, matthew12));

        // Now that the verse is marked, the same item clears the mark at once, with no sheet, and
        // the code goes back to "0".
        Lists.pick(list, 0, R.id.mark);
        assertEquals("Mark removed", ShadowToast.getTextOfLatestToast());
        assertEquals("0", Lists.mark(db, matthew12));
        list = Lists.reloaded(favorites, R.id.mmeasurPvkdr, 1);
        // An unmarked row falls back to the kheighCountin background.
        assertEquals(ContextCompat.getColor(favorites, R.color.kheighCountin), ((ColorDrawable) Lists.row(list, 0).getBackground()).getColor());
    }

    @Test
    public void shareCopyAndImageCarryTheVerse() throws Exception {
        ListView list = Lists.loaded(favorites, R.id.mmeasurPvkdr);

        Lists.pick(list, 0, R.id.share);
        // Lists.shared asserts that a chooser was started and returns its inner text: the quoted
        // verse, followed by the reference.
        assertTrue(Lists.shared(shadowOf(favorites).getNextStartedActivity()).startsWith("\"Sample verse 2 of chapter 1 of Matthew\" Matthew 1:2"));
        Lists.pick(list, 0, R.id.face);
        // The face item adds the store link to the shared text.
        assertTrue(Lists.shared(shadowOf(favorites).getNextStartedActivity()).contains("https://play.google.com/store/apps/details?id=the.amplified.bible.free"));
        Lists.pick(list, 0, R.id.copy);
        assertTrue(Lists.clipboard(favorites).startsWith("\"Sample verse 2 of chapter 1 of Matthew\" Matthew 1:2"));
        Lists.pick(list, 0, R.id.copycom);
        // copycom puts only the commentary on the clipboard, with no quotes or reference.
        assertEquals("Sample commentary on Matthew 1:2", Lists.clipboard(favorites));

        // Sharing as an image starts CalleScourge directly rather than a chooser, with the verse
        // and its numbers as extras.
        Lists.pick(list, 0, R.id.share_as_img);
        Intent image = shadowOf(favorites).getNextStartedActivity();
        assertEquals("the.amplified.bible.free.vujsplane.CalleScourge", image.getComponent().getClassName());
        assertEquals("Sample verse 2 of chapter 1 of Matthew", image.getStringExtra("v_text"));
        assertEquals("Matthew", image.getStringExtra("b_name"));
        assertEquals(2, image.getIntExtra("v_number", 0));
        assertEquals(1, image.getIntExtra("c_number", 0));
        assertEquals(40, image.getIntExtra("b_id", 0));
        assertEquals(3, image.getIntExtra("ChapQuant", 0));
    }

    @Test
    public void whatsAppIsOfferedOnlyWhenInstalled() throws Exception {
        ListView list = Lists.loaded(favorites, R.id.mmeasurPvkdr);
        List<String> menu = Lists.contextMenu(list, 0);
        // With no WhatsApp package installed, the row menu leaves that item out; Listen is absent
        // as well.
        assertFalse(menu.contains("WhatsApp"));
        assertFalse(menu.contains("Listen"));

        // The package is registered with the shadow package manager before the menu is next
        // opened, so the whats item exists when pick looks for it.
        Lists.installWhatsApp();
        Lists.pick(list, 0, R.id.whats);

        Intent whatsApp = shadowOf(favorites).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).startsWith("\"Sample verse 2 of chapter 1 of Matthew\""));
    }

    @Test
    public void theSheetFavouritesCopiesSharesAndOpensTheNoteEditor() throws Exception {
        ListView list = Lists.loaded(favorites, R.id.mmeasurPvkdr);
        // Each sheet action starts from a new pick on mark: these actions leave the verse
        // unmarked, so mark keeps opening the sheet.
        Lists.pick(list, 0, R.id.mark);
        Lists.sheet(R.id.yawoOjvu);
        // The yawoOjvu button copies the verse text alone, without quotes or reference.
        assertEquals("Sample verse 2 of chapter 1 of Matthew", Lists.clipboard(favorites));
        Lists.pick(list, 0, R.id.mark);
        Lists.sheet(R.id.araidinFirstb);
        assertTrue(Lists.shared(shadowOf(favorites).getNextStartedActivity()).contains("Matthew 1:2"));
        Lists.pick(list, 0, R.id.mark);
        Lists.sheet(R.id.udispeLetter);
        // The udispeLetter button starts an activity that carries the verse number as v_number.
        assertEquals(2, shadowOf(favorites).getNextStartedActivity().getIntExtra("v_number", 0));
        Lists.pick(list, 0, R.id.mark);
        Lists.sheet(R.id.jmatriAcb);
        // The verse has no note, so the editor opens empty; pressing OK on empty text starts
        // nothing, and writeNote returns null.
        assertEquals("", Lists.editorText());
        assertNull(Lists.writeNote(favorites, ""));

        Lists.pick(list, 0, R.id.mark);
        Lists.sheet(R.id.fxskiValue);
        // The fxskiValue button unflags the verse, and the reload then expects an empty list.
        assertFalse(db.isFlagged(matthew12));
        Lists.reloaded(favorites, R.id.mmeasurPvkdr, 0);
    }

    @Test
    public void aNoteWrittenFromTheListShowsInItsRowAndCanBeCopied() throws Exception {
        ListView list = Lists.loaded(favorites, R.id.mmeasurPvkdr);
        Lists.pick(list, 0, R.id.note);

        // Saving a non-empty note makes the editor start FavoritesActivity again, with From set to
        // 1.
        Intent back = Lists.writeNote(favorites, "Remember this");
        assertEquals(FavoritesActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("From", 0));
        // Handing that intent back with newIntent is what makes the screen reload; without it the
        // row would not show the note.
        controller.newIntent(back);

        list = Lists.reloaded(favorites, R.id.mmeasurPvkdr, 1);
        assertEquals("Remember this", Lists.holder(list, 0).noteText.getText().toString());
        // Once the verse has a note, the row menu offers to edit it.
        assertTrue(Lists.contextMenu(list, 0).contains("Edit note"));
        // The item with id 7777 copies the note text. This screen shows and copies the note
        // without quotes.
        Lists.pick(list, 0, 7777);
        assertEquals("Remember this", Lists.clipboard(favorites));
    }

    @Test
    public void optionsMenuOpensTheOtherListsSettingsPagesAndFeedback() throws Exception {
        // Lists.optionsMenu builds the menu through the screen's own onCreateOptionsMenu, so the
        // visibility flags are the screen's choices; the favourites entry is hidden here.
        Menu menu = Lists.optionsMenu(favorites);
        assertFalse(menu.findItem(R.id.menu_fav).isVisible());
        assertTrue(menu.findItem(R.id.menu_store).isVisible());
        assertTrue(menu.findItem(R.id.menu_video).isVisible());

        // Lists.menuTargets clicks the items in the order given. It reports each started class
        // without the app package, adds the whoUrl extra when present, and reports a mail chooser
        // as its first address.
        assertEquals(Arrays.asList("HomeActivity", "activities.HighlightedActivity", "screens.NotesActivity",
                        "meantaiug.BriersAstray", "activities.SubscriptionActivity", "vujsplane.WebPageActivity str",
                        "vujsplane.WebPageActivity vid", "mail feedback@example.com"),
                Lists.menuTargets(favorites, R.id.menu_home, R.id.menu_high, R.id.menu_notes, R.id.menu_settings,
                        R.id.menu_ads, R.id.menu_store, R.id.menu_video, R.id.menu_feedback));
    }
}
