/*
 * Exercises the ChildGraci favourites list against a database holding one favourite verse, Matthew
 * 1:2. The list is reached the way a user reaches it: the first cell of the home book grid opens
 * JosephOthniel, and that screen's favourites menu item opens ChildGraci. Each test acts on the
 * ListView through the Lists helpers and then checks the database flag and mark, the toasts, the
 * clipboard or the started intents. The shared controller lets a test hand a new intent back to
 * the same screen.
 */
package the.amplified.bible.free.vujsplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.widget.GridView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
import the.amplified.bible.free.activities.Lists;
import the.amplified.bible.free.activities.VersesActivity;

/** ChildGraci is the favourites list of the chapter grid (JosephOthniel), which Home's book grid opens. */
@RunWith(RobolectricTestRunner.class)
public class ChildGraciTest {

    /**
     * Kept so that tests can check flags, marks and notes directly rather than only through the
     * rows.
     */
    private BibleDatabase db;
    /**
     * The id Lists.verseId returns for (400, 1, 2); the rows, share text and reader intent show
     * this verse as Matthew 1:2.
     */
    private String matthew12;
    /**
     * Kept so that the note test can deliver the editor's return intent to this same instance with
     * newIntent.
     */
    private ActivityController<ChildGraci> controller;
    private ChildGraci favorites;

    @Before
    public void favouriteMatthew12AndOpenTheListFromTheChapterGrid() throws Exception {
        db = TestSupport.readyDatabase();
        matthew12 = Lists.verseId(db, 400, 1, 2);
        // Flagging this single verse gives the list exactly one row, which the first test counts.
        db.toggleFlag(matthew12);

        HomeActivity home = Lists.home();
        GridView books = home.findViewById(R.id.csweetDisobed);
        // Two waits are needed: one for the adapter to have data and one for laid-out children,
        // because performItemClick below needs a real child view.
        TestSupport.idleUntil(() -> books.getAdapter() != null && books.getAdapter().getCount() > 0);
        TestSupport.idleUntil(() -> books.getChildCount() > 0);
        books.performItemClick(books.getChildAt(0), 0, books.getAdapter().getItemId(0));
        Intent chapters = shadowOf(home).getNextStartedActivity();
        // The grid is built from the intent the home screen recorded, not started by Robolectric.
        JosephOthniel grid = Robolectric.buildActivity(JosephOthniel.class, chapters).setup().get();

        // Opens ChildGraci through the grid's favourites menu item, so the list is tested from the
        // screen that normally opens it.
        controller = Lists.open(grid, R.id.menu_fav, ChildGraci.class);
        favorites = controller.get();
    }

    @Test
    public void chapterGridMenuListsTheFavouritesAndATapOpensTheReaderThere() throws Exception {
        ListView list = Lists.loaded(favorites, R.id.lgalileAnger);

        assertEquals(1, Lists.adapter(list).getCount());
        ChapterCursorAdapter.ChapterViewHolder row = Lists.holder(list, 0);
        Lists.assertMatthew12(row);
        assertEquals("Sample commentary on Matthew 1:2", row.commentText.getText().toString());

        // Tapping the row starts VersesActivity for book 40, verse 2, with 3 as the chapter count.
        Lists.row(list, 0).performClick();
        Intent reader = shadowOf(favorites).getNextStartedActivity();
        assertEquals(VersesActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(40, reader.getIntExtra("Book", 0));
        assertEquals(2, reader.getIntExtra("Ver", 0));
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
    }

    @Test
    public void removingTheLastFavouriteEmptiesTheListAndShowsItsEmptyText() throws Exception {
        ListView list = Lists.loaded(favorites, R.id.lgalileAnger);
        // The context menu labels are checked before picking so that a change in the menu shows up
        // here instead of as a wrong action.
        assertTrue(Lists.contextMenu(list, 0).contains("Remove from favorites"));

        Lists.pick(list, 0, R.id.fav);

        assertFalse(db.isFlagged(matthew12));
        assertTrue(ShadowToast.showedToast("Removed from favorites"));
        // Reloaded with zero rows, the empty list reports "No favorites yet" as its latest toast.
        Lists.reloaded(favorites, R.id.lgalileAnger, 0);
        assertEquals("No favorites yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aColourFromTheSheetMarksTheVerseAndMarkAgainClearsIt() throws Exception {
        ListView list = Lists.loaded(favorites, R.id.lgalileAnger);
        // Picking mark on an unmarked verse opens the colour sheet; orange then stores mark "7"
        // and gives the row a SoftOrange background.
        Lists.pick(list, 0, R.id.mark);
        Lists.sheet(R.id.orange);

        assertEquals("7", Lists.mark(db, matthew12));
        assertTrue(ShadowToast.showedToast("Verse marked"));
        list = Lists.reloaded(favorites, R.id.lgalileAnger, 1);
        assertEquals(ContextCompat.getColor(favorites, R.color.SoftOrange), ((ColorDrawable) Lists.row(list, 0).getBackground()).getColor());

        // On a marked verse the same pick clears the mark to "0" straight away, with no sheet tap
        // in between.
        Lists.pick(list, 0, R.id.mark);
        assertEquals("0", Lists.mark(db, matthew12));
        assertEquals("Mark removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareCopyImageAndWhatsAppCarryTheVerse() throws Exception {
        ListView list = Lists.loaded(favorites, R.id.lgalileAnger);

        Lists.pick(list, 0, R.id.share);
        assertTrue(Lists.shared(shadowOf(favorites).getNextStartedActivity()).startsWith("\"Sample verse 2 of chapter 1 of Matthew\" Matthew 1:2"));
        // The row's right icon shares the app's store link, not the verse.
        Lists.holder(list, 0).rightIcon.performClick();
        assertTrue(Lists.shared(shadowOf(favorites).getNextStartedActivity()).contains("play.google.com"));
        // copy puts the quoted verse on the clipboard, while copycom puts only the commentary text
        // there.
        Lists.pick(list, 0, R.id.copy);
        assertTrue(Lists.clipboard(favorites).startsWith("\"Sample verse 2 of chapter 1 of Matthew\""));
        Lists.pick(list, 0, R.id.copycom);
        assertEquals("Sample commentary on Matthew 1:2", Lists.clipboard(favorites));
        Lists.pick(list, 0, R.id.share_as_img);
        Intent image = shadowOf(favorites).getNextStartedActivity();
        assertEquals(CalleScourge.class.getName(), image.getComponent().getClassName());
        assertEquals(40, image.getIntExtra("b_id", 0));
        assertEquals(2, image.getIntExtra("v_number", 0));

        // The R.id.whats entry stays out of the menu while its app is absent, and "Listen" is
        // absent here as well.
        List<String> menu = Lists.contextMenu(list, 0);
        assertFalse(menu.contains("WhatsApp"));
        assertFalse(menu.contains("Listen"));
        // Once the app is installed, the pick starts an intent aimed at that app's package.
        Lists.installWhatsApp();
        Lists.pick(list, 0, R.id.whats);
        assertEquals("com.whatsapp", shadowOf(favorites).getNextStartedActivity().getPackage());
    }

    @Test
    public void theSheetCopiesSharesOpensTheNoteEditorAndRemovesTheFavourite() throws Exception {
        ListView list = Lists.loaded(favorites, R.id.lgalileAnger);
        // Each sheet button is reached by picking mark again first; the buttons in turn copy the
        // bare verse, share it, start a screen with v_number 2 and open the note editor empty.
        Lists.pick(list, 0, R.id.mark);
        Lists.sheet(R.id.qtimothIckj);
        assertEquals("Sample verse 2 of chapter 1 of Matthew", Lists.clipboard(favorites));
        Lists.pick(list, 0, R.id.mark);
        Lists.sheet(R.id.travageBagga);
        assertTrue(Lists.shared(shadowOf(favorites).getNextStartedActivity()).contains("Matthew 1:2"));
        Lists.pick(list, 0, R.id.mark);
        Lists.sheet(R.id.vnowheSend);
        assertEquals(2, shadowOf(favorites).getNextStartedActivity().getIntExtra("v_number", 0));
        Lists.pick(list, 0, R.id.mark);
        Lists.sheet(R.id.othrewHeritag);
        assertEquals("", Lists.editorText());

        Lists.pick(list, 0, R.id.mark);
        // This sheet button removes the favourite, so the flag is cleared and the list reloads
        // with no rows.
        Lists.sheet(R.id.vashamImages);
        assertFalse(db.isFlagged(matthew12));
        Lists.reloaded(favorites, R.id.lgalileAnger, 0);
    }

    @Test
    public void aNoteWrittenFromTheListShowsInItsRowAndCanBeCopied() throws Exception {
        ListView list = Lists.loaded(favorites, R.id.lgalileAnger);
        Lists.pick(list, 0, R.id.note);

        // The note editor's result comes back as an intent aimed at ChildGraci; newIntent gives it
        // to the same instance so that the list reloads with the note.
        Intent back = Lists.writeNote(favorites, "Grace");
        assertEquals(ChildGraci.class.getName(), back.getComponent().getClassName());
        controller.newIntent(back);

        list = Lists.reloaded(favorites, R.id.lgalileAnger, 1);
        assertEquals("Grace", Lists.holder(list, 0).noteText.getText().toString());
        assertTrue(Lists.contextMenu(list, 0).contains("Edit note"));
        // Menu item id 7777, offered once a note exists, copies the note to the clipboard.
        Lists.pick(list, 0, 7777);
        assertEquals("Grace", Lists.clipboard(favorites));
    }

    @Test
    public void aRowWithANoteReusedForAVerseWithoutOneDropsTheNote() throws Exception {
        // With a note on 1:2 and a second favourite 1:3, the list has one row with a note and one
        // row without.
        db.saveNote(400, 1, 2, "Grace");
        db.toggleFlag(Lists.verseId(db, 400, 1, 3));
        ListView list = Lists.loaded(favorites, R.id.lgalileAnger);
        list.performItemClick(Lists.row(list, 0), 1, Lists.adapter(list).getItemId(0));
        list = Lists.reloaded(favorites, R.id.lgalileAnger, 2);
        assertEquals("Grace", Lists.holder(list, 0).noteText.getText().toString());

        // Binding position 1 into the view that shows "Grace" reuses its holder; the note text
        // must be cleared to "" instead of carrying over.
        Lists.adapter(list).getView(1, Lists.row(list, 0), list);
        assertEquals("", Lists.holder(list, 0).noteText.getText().toString());
    }

    @Test
    public void optionsMenuOpensTheOtherListsSettingsPagesAndFeedback() throws Exception {
        Menu menu = Lists.optionsMenu(favorites);
        // On the favourites screen its own menu entry is hidden.
        assertFalse(menu.findItem(R.id.menu_fav).isVisible());
        assertTrue(menu.findItem(R.id.menu_store).isVisible());
        assertTrue(menu.findItem(R.id.menu_video).isVisible());

        // One label per menu item describes what was started; the two WebPageActivity entries
        // differ by their suffix.
        assertEquals(Arrays.asList("HomeActivity", "activities.NotesActivity", "activities.HighlightedActivity",
                        "meantaiug.BriersAstray", "activities.SubscriptionActivity", "vujsplane.WebPageActivity str",
                        "vujsplane.WebPageActivity vid", "mail feedback@example.com"),
                Lists.menuTargets(favorites, R.id.menu_home, R.id.menu_notes, R.id.menu_high, R.id.menu_settings,
                        R.id.menu_ads, R.id.menu_store, R.id.menu_video, R.id.menu_feedback));
    }
}
