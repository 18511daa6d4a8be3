/*
 * Robolectric tests for the notes screen. Setup saves a note on one verse and opens the screen
 * from the home menu; the tests then work the list through the Lists helpers. The note editor is
 * the central path: saving or clearing text starts this screen again with a From code, and the
 * test must hand that intent back through the controller before the loader reloads the list. Other
 * tests check that favourites, marks, shares, copies and the colour sheet work on the noted verse,
 * and that the options menu leads to the other screens.
 */
package the.amplified.bible.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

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
public class NotesActivityTest {

    private BibleDatabase db;
    private String matthew12;
    /**
     * Kept so tests can redeliver the editor's intent to the same running screen.
     */
    private ActivityController<NotesActivity> controller;
    private NotesActivity notes;

    @Before
    public void noteOnMatthew12() throws Exception {
        db = TestSupport.readyDatabase();
        // The lookup takes 400 as the book; flags and marks are checked through this _id.
        matthew12 = Lists.verseId(db, 400, 1, 2);
        // saveNote is keyed by book, chapter and verse rather than by _id, and it gives the list
        // its single row.
        db.saveNote(400, 1, 2, "Love");
        controller = Lists.open(Lists.home(), R.id.menu_notes, NotesActivity.class);
        notes = controller.get();
    }

    @Test
    public void homeMenuListsTheNotedVersesAndATapOpensTheReaderThere() throws Exception {
        ListView list = Lists.loaded(notes, R.id.lgalileAnger);

        assertEquals(1, Lists.adapter(list).getCount());
        ChapterCursorAdapter.ChapterViewHolder row = Lists.holder(list, 0);
        Lists.assertMatthew12(row);
        // This screen wraps the note in double quotes.
        assertEquals("\"Love\"", row.noteText.getText().toString());
        // Only the opening parenthesis of the note date is checked, so the rest of the date format
        // can change without breaking this test.
        assertTrue(((TextView) Lists.row(list, 0).findViewById(R.id.note_date)).getText().toString().startsWith("("));

        Lists.row(list, 0).performClick();
        Intent reader = shadowOf(notes).getNextStartedActivity();
        assertEquals(VersesActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(40, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(2, reader.getIntExtra("Ver", 0));
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
    }

    @Test
    public void theEditorEditsTheVersesOneNoteThenDeletesItAndTheListFollows() throws Exception {
        ListView list = Lists.loaded(notes, R.id.lgalileAnger);
        Lists.pick(list, 0, R.id.note);
        // The editor opens with the verse's existing note already filled in.
        assertEquals("Love", Lists.editorText());

        Intent back = Lists.writeNote(notes, "Love one another");
        assertEquals(NotesActivity.class.getName(), back.getComponent().getClassName());
        // From is 1 after a non-empty save.
        assertEquals(1, back.getIntExtra("From", 0));
        // Without newIntent, the list would not reload, and the toast and row checks below would
        // see old data.
        controller.newIntent(back);
        list = Lists.reloaded(notes, R.id.lgalileAnger, 1);
        assertEquals("Note saved", ShadowToast.getTextOfLatestToast());
        assertEquals("\"Love one another\"", Lists.holder(list, 0).noteText.getText().toString());
        // The stored value carries more after the text, separated by a pipe; only the prefix is
        // checked.
        assertTrue(db.getNoteText(400, 1, 2).startsWith("Love one another|"));

        Lists.pick(list, 0, R.id.note);
        back = Lists.writeNote(notes, "");
        // Saving empty text deletes the note, and the editor reports it with From 2.
        assertEquals(2, back.getIntExtra("From", 0));
        controller.newIntent(back);
        Lists.reloaded(notes, R.id.lgalileAnger, 0);
        // The deletion empties the list, so two toasts appear; showedToast finds each one
        // regardless of order.
        assertTrue(ShadowToast.showedToast("No notes saved yet"));
        assertTrue(ShadowToast.showedToast("Note deleted"));
        // After deletion, the note lookup returns null for that verse.
        assertEquals(null, db.getNoteText(400, 1, 2));
    }

    @Test
    public void favouriteMarkAndClearFromTheRowMenu() throws Exception {
        ListView list = Lists.loaded(notes, R.id.lgalileAnger);
        // An unflagged verse offers to add it to favorites; once flagged, the same menu offers
        // removal.
        assertTrue(Lists.contextMenu(list, 0).contains("Add to favorites"));
        Lists.pick(list, 0, R.id.fav);
        assertTrue(db.isFlagged(matthew12));
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        list = Lists.reloaded(notes, R.id.lgalileAnger, 1);
        assertTrue(Lists.contextMenu(list, 0).contains("Remove from favorites"));

        Lists.pick(list, 0, R.id.mark);
        Lists.sheet(R.id.green);
        // The green button stores code "9".
        assertEquals("9", Lists.mark(db, matthew12));
        list = Lists.reloaded(notes, R.id.lgalileAnger, 1);
        assertEquals(ContextCompat.getColor(notes, R.color.SoftGreen), ((ColorDrawable) Lists.row(list, 0).getBackground()).getColor());
        // While the verse is marked, the mark item offers removal and no longer opens the sheet,
        // as the next pick shows.
        assertTrue(Lists.contextMenu(list, 0).contains("Remove mark"));

        Lists.pick(list, 0, R.id.mark);
        assertEquals("0", Lists.mark(db, matthew12));
        assertEquals("Mark removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareCopyAndImageCarryTheVerseItsCommentaryAndNote() throws Exception {
        ListView list = Lists.loaded(notes, R.id.lgalileAnger);

        Lists.pick(list, 0, R.id.share);
        assertTrue(Lists.shared(shadowOf(notes).getNextStartedActivity()).startsWith("\"Sample verse 2 of chapter 1 of Matthew\" Matthew 1:2"));
        Lists.pick(list, 0, R.id.face);
        assertTrue(Lists.shared(shadowOf(notes).getNextStartedActivity()).contains("play.google.com"));
        // The mmeetinDrunk view inside the row starts a chooser share directly, without the
        // context menu.
        Lists.row(list, 0).findViewById(R.id.mmeetinDrunk).performClick();
        assertTrue(Lists.shared(shadowOf(notes).getNextStartedActivity()).startsWith("\"Sample verse 2 of chapter 1 of Matthew\""));
        Lists.pick(list, 0, R.id.copy);
        assertTrue(Lists.clipboard(notes).startsWith("\"Sample verse 2 of chapter 1 of Matthew\" Matthew 1:2"));
        Lists.pick(list, 0, R.id.copycom);
        assertEquals("Sample commentary on Matthew 1:2", Lists.clipboard(notes));
        Lists.pick(list, 0, 7777);
        // The item with id 7777 copies the note as displayed here, quotes included.
        assertEquals("\"Love\"", Lists.clipboard(notes));

        Lists.pick(list, 0, R.id.share_as_img);
        Intent image = shadowOf(notes).getNextStartedActivity();
        // Sharing as an image starts CalleScourge directly, with the book and verse numbers as
        // extras.
        assertEquals("the.amplified.bible.free.vujsplane.CalleScourge", image.getComponent().getClassName());
        assertEquals("Matthew", image.getStringExtra("b_name"));
        assertEquals(2, image.getIntExtra("v_number", 0));
        assertEquals(40, image.getIntExtra("b_id", 0));
    }

    @Test
    public void whatsAppIsOfferedOnlyWhenInstalled() throws Exception {
        ListView list = Lists.loaded(notes, R.id.lgalileAnger);
        List<String> menu = Lists.contextMenu(list, 0);
        assertFalse(menu.contains("WhatsApp"));
        assertFalse(menu.contains("Listen"));

        Lists.installWhatsApp();
        // The whats item exists only once the package is installed; otherwise pick would throw.
        Lists.pick(list, 0, R.id.whats);

        assertEquals("com.whatsapp", shadowOf(notes).getNextStartedActivity().getPackage());
    }

    @Test
    public void theSheetFavouritesCopiesSharesAndOpensTheNoteEditor() throws Exception {
        ListView list = Lists.loaded(notes, R.id.lgalileAnger);
        // Each step reopens the sheet with a fresh pick on mark; the verse is never marked in this
        // test, so mark keeps opening the sheet.
        Lists.pick(list, 0, R.id.mark);
        // The vashamImages button flags the verse as a favourite.
        Lists.sheet(R.id.vashamImages);
        assertTrue(db.isFlagged(matthew12));
        Lists.pick(list, 0, R.id.mark);
        Lists.sheet(R.id.qtimothIckj);
        // The qtimothIckj button copies the verse text alone.
        assertEquals("Sample verse 2 of chapter 1 of Matthew", Lists.clipboard(notes));
        Lists.pick(list, 0, R.id.mark);
        Lists.sheet(R.id.travageBagga);
        assertTrue(Lists.shared(shadowOf(notes).getNextStartedActivity()).contains("Matthew 1:2"));
        Lists.pick(list, 0, R.id.mark);
        Lists.sheet(R.id.vnowheSend);
        // The vnowheSend button starts an activity that carries the book as b_id 40.
        assertEquals(40, shadowOf(notes).getNextStartedActivity().getIntExtra("b_id", 0));
        Lists.pick(list, 0, R.id.mark);
        Lists.sheet(R.id.othrewHeritag);
        // The othrewHeritag button opens the note editor filled with the existing note.
        assertEquals("Love", Lists.editorText());
    }

    @Test
    public void optionsMenuOpensTheOtherListsSettingsPagesAndFeedback() throws Exception {
        Menu menu = Lists.optionsMenu(notes);
        // The notes entry is hidden on its own screen.
        assertFalse(menu.findItem(R.id.menu_notes).isVisible());
        assertTrue(menu.findItem(R.id.menu_store).isVisible());
        assertTrue(menu.findItem(R.id.menu_video).isVisible());

        // Expected targets in the order of the ids passed; the mail entry is read from the
        // chooser's first address.
        assertEquals(Arrays.asList("HomeActivity", "activities.FavoritesActivity", "activities.HighlightedActivity",
                        "meantaiug.BriersAstray", "activities.SubscriptionActivity", "vujsplane.WebPageActivity str",
                        "vujsplane.WebPageActivity vid", "mail feedback@example.com"),
                Lists.menuTargets(notes, R.id.menu_home, R.id.menu_fav, R.id.menu_high, R.id.menu_settings,
                        R.id.menu_ads, R.id.menu_store, R.id.menu_video, R.id.menu_feedback));
    }
}
