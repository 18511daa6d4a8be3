/*
 * Checks that a note whose own text contains "|" survives a save and a reload on the favourites
 * screen. The note dialog is titled with the verse reference, and the editor shows the whole text
 * again although the stored form appends "|" and further fields.
 */
package notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.database.BibleDatabase;
import the.amplified.bible.free.R;
import the.amplified.bible.free.TestSupport;
import the.amplified.bible.free.activities.FavoritesActivity;
import the.amplified.bible.free.activities.Lists;

@RunWith(RobolectricTestRunner.class)
public class NoteManagerTest {

    @Test
    public void aNoteHoldingBarsComesBackWholeUnderTheVersesName() throws Exception {
        BibleDatabase db = TestSupport.readyDatabase();
        // The favourite is book 400, chapter 1, verse 2, which the dialog title below names as
        // Matthew 1:2.
        db.toggleFlag(Lists.verseId(db, 400, 1, 2));
        ActivityController<FavoritesActivity> controller = Lists.open(Lists.home(), R.id.menu_fav, FavoritesActivity.class);
        FavoritesActivity favorites = controller.get();
        ListView list = Lists.loaded(favorites, R.id.mmeasurPvkdr);

        Lists.pick(list, 0, R.id.note);
        assertEquals("Matthew 1:2", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // The written note reaches the open screen through onNewIntent.
        controller.newIntent(Lists.writeNote(favorites, "faith | hope | love"));
        assertTrue(db.getNoteText(400, 1, 2).startsWith("faith | hope | love|"));

        list = Lists.reloaded(favorites, R.id.mmeasurPvkdr, 1);
        Lists.pick(list, 0, R.id.note);
        assertEquals("faith | hope | love", Lists.editorText());
    }
}
