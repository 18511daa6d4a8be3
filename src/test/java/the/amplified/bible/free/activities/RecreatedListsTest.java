/*
 * Checks that five list screens show their first row's book again after their activity is
 * recreated. The test saves a flag, a mark and a note on one verse, so the lists have rows to
 * show. It then reaches the screens from the home menu, from the favorites screen's menu and from
 * the JosephOthniel screen. For each one, recreated() waits for the list's first load, recreates
 * the activity, waits for the new instance's load and reads the book text of row 0.
 */
package the.amplified.bible.free.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.database.BibleDatabase;
import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.R;
import the.amplified.bible.free.TestSupport;
import the.amplified.bible.free.vujsplane.ChildGraci;
import the.amplified.bible.free.vujsplane.JosephOthniel;

@RunWith(RobolectricTestRunner.class)
public class RecreatedListsTest {

    /**
     * Switching night mode (or turning the phone) recreates the open screens; a recreated list
     * gets the loaded verses again from its loader.
     */
    @Test
    public void recreatedListsShowTheirVersesAgain() throws Exception {
        // Each test gets its database from TestSupport; the saves below must come before any
        // screen opens so the first loads include them.
        BibleDatabase db = TestSupport.readyDatabase();
        // The verse id from Lists.verseId is what toggleFlag and toggleMark take, while saveNote
        // takes the same book, chapter and verse numbers directly.
        String matthew12 = Lists.verseId(db, 400, 1, 2);
        db.toggleFlag(matthew12);
        db.toggleMark(matthew12, 2);
        db.saveNote(400, 1, 2, "Night");
        HomeActivity home = Lists.home();
        // The favorites controller is kept because its activity is used again below as the
        // starting screen for a second notes list.
        ActivityController<FavoritesActivity> favorites = Lists.open(home, R.id.menu_fav, FavoritesActivity.class);

        assertEquals("Matthew", recreated(favorites, R.id.mmeasurPvkdr));
        assertEquals("Matthew", recreated(Lists.open(home, R.id.menu_notes, NotesActivity.class), R.id.lgalileAnger));
        assertEquals("Matthew", recreated(Lists.open(home, R.id.menu_high, HighlightedActivity.class), R.id.lgalileAnger));
        // This NotesActivity comes from another package and is opened from the favorites screen's
        // menu rather than from home, so both notes classes are covered.
        assertEquals("Matthew", recreated(Lists.open(favorites.get(), R.id.menu_notes,
                the.amplified.bible.free.screens.NotesActivity.class), R.id.mmeasurPvkdr));
        // The JosephOthniel screen is built with its Book and BookName extras; its menu_fav item
        // then opens the ChildGraci list.
        JosephOthniel chapters = Robolectric.buildActivity(JosephOthniel.class,
                new Intent(home, JosephOthniel.class).putExtra("Book", 40).putExtra("BookName", "Matthew")).setup().get();
        assertEquals("Matthew", recreated(Lists.open(chapters, R.id.menu_fav, ChildGraci.class), R.id.lgalileAnger));
    }

    /**
     * Waiting for the first load before recreate() makes the recreate hit a list that already had
     * data. screen.get() afterwards returns the new activity instance, which is why the list is
     * looked up again rather than reused.
     */
    private static String recreated(ActivityController<?> screen, int listId) throws InterruptedException {
        Lists.loaded(screen.get(), listId);
        screen.recreate();
        return Lists.holder(Lists.loaded(screen.get(), listId), 0).bookText.getText().toString();
    }
}
