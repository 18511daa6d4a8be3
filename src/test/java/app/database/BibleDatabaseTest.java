/*
 * Robolectric tests of the Bible database and its content provider, run against the sample
 * database that TestSupport.readyDatabase copies and opens. The sample has 66 books, and each
 * verse reads "Sample verse N of chapter C of Book". The tests cover the first-run copy and its
 * preference flags, the one-time bless SQL, notes, colour marks and favourites, highlighted
 * search, the least-sent rotation of the bless table and the boot receiver's daily-verse alarm.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import the.amplified.bible.free.AppState;
import the.amplified.bible.free.TestSupport;
import the.amplified.bible.free.mantledesce.DesirinOfferin;
import the.amplified.bible.free.meantaiug.AppHelper;
import the.amplified.bible.free.meantaiug.HimselfFpuwg;

@RunWith(RobolectricTestRunner.class)
public class BibleDatabaseTest {

    /**
     * Closes the cursor after reading its count, so a test can count a query result in one
     * expression without leaking the cursor.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    private static int blessRows(BibleDatabase database) {
        return count(database.getReadableDatabase().rawQuery("SELECT id FROM bless", null));
    }

    @Test
    public void providerGivesBooksChaptersAndVerses() throws Exception {
        TestSupport.readyDatabase();
        HimselfFpuwg uris = HimselfFpuwg.getInstance();
        ContentResolver resolver = TestSupport.context().getContentResolver();
        assertEquals(66, count(resolver.query(uris.booksUri, null, null, null, null)));
        assertEquals(39, count(resolver.query(uris.booksOldUri, null, null, null, null)));
        Cursor newBooks = resolver.query(uris.booksNewUri, null, null, null, null);
        assertEquals(27, newBooks.getCount());
        assertEquals("Matthew", newBooks.getString(newBooks.getColumnIndexOrThrow("nombre")));
        newBooks.close();
        // The provider takes the book number through the sort-order argument and, for verses, the
        // chapter through the selection argument. Book "1" has three chapters here, and "2" with
        // "1" gives the four sample verses of Genesis 2.
        assertEquals(3, count(resolver.query(uris.chapsUri, null, null, null, "1")));
        Cursor verses = resolver.query(uris.versUri, null, "2", null, "1");
        assertEquals(4, verses.getCount());
        verses.moveToFirst();
        assertEquals("Sample verse 1 of chapter 2 of Genesis", verses.getString(verses.getColumnIndexOrThrow("texto")));
        verses.close();
    }

    @Test
    public void firstRunCopiesTheDatabaseFromTheAssets() throws Exception {
        TestSupport.readyDatabase();
        Context context = TestSupport.context();
        assertTrue(AppState.databaseReady);
        assertTrue(new File(String.valueOf(context.getDatabasePath("bible.db"))).isFile());
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(context, "test");
        // The first-run copy also records isUpgraded and the book total of 66 in the "test"
        // preferences.
        assertTrue(prefs.getBoolean("isUpgraded", false));
        assertEquals(66, prefs.getInt("bookTotal", 0));
    }

    @Test
    public void existingDatabaseWithoutTheFlagRunsBlessSqlOnce() throws Exception {
        BibleDatabase database = TestSupport.readyDatabase();
        assertEquals(4, blessRows(database));
        database.release("test");
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(TestSupport.context(), "test");
        // Clearing isUpgraded makes the next open run the bless SQL against the existing file,
        // which doubles the rows from 4 to 8. That run sets the flag again, so the second reopen
        // in the loop must still find 8, not 12.
        prefs.edit().putBoolean("isUpgraded", false).commit();
        for (int run = 0; run < 2; run++) {
            database = TestSupport.readyDatabase();
            assertEquals(8, blessRows(database));
            database.release("test");
        }
    }

    @Test
    public void noteIsSavedUpdatedInPlaceAndDeleted() throws Exception {
        BibleDatabase database = TestSupport.readyDatabase();
        database.saveNote(10, 1, 2, "first");
        // A second save for the same book, chapter and verse replaces the first instead of adding
        // a row. getNotes joins the note to its verse text.
        database.saveNote(10, 1, 2, "second");
        Cursor notes = database.getNotes();
        assertEquals(1, notes.getCount());
        notes.moveToFirst();
        assertEquals("second", notes.getString(notes.getColumnIndexOrThrow("notas")));
        assertEquals("Sample verse 2 of chapter 1 of Genesis", notes.getString(notes.getColumnIndexOrThrow("texto")));
        notes.close();
        // The stored note text is followed by "|" and further fields, so only the prefix is
        // compared.
        assertTrue(database.getNoteText(10, 1, 2).startsWith("second|"));
        database.deleteNote(database.getNoteId(10, 1, 2));
        // getNoteId gives 0 when the verse has no note, which is how the deletion is checked.
        assertEquals(0, database.getNoteId(10, 1, 2));
        assertEquals(0, count(database.getNotes()));
    }

    @Test
    public void colourMarkAndFavouriteToggleOnAndOff() throws Exception {
        BibleDatabase database = TestSupport.readyDatabase();
        // toggleMark returns true when it sets a colour. Colour 0 clears the mark, and repeating
        // the same colour clears it and returns false, so the sequence ends with no marked verse.
        assertTrue(database.toggleMark("1", 3));
        assertEquals(1, count(database.getMarkedVerses()));
        database.toggleMark("1", 0);
        assertEquals(0, count(database.getMarkedVerses()));
        database.toggleMark("1", 3);
        assertFalse(database.toggleMark("1", 3));
        assertEquals(0, count(database.getMarkedVerses()));
        // Each toggleFlag flips the favourite and returns the new state.
        assertTrue(database.toggleFlag("1"));
        assertTrue(database.isFlagged("1"));
        assertEquals(1, count(database.getFlaggedVerses()));
        assertFalse(database.toggleFlag("1"));
        assertEquals(0, count(database.getFlaggedVerses()));
    }

    @Test
    public void searchReturnsOnlyMatchingVersesWithTheMatchWrapped() throws Exception {
        BibleDatabase database = TestSupport.readyDatabase();
        // The search ignores case, so "VERSE 3" matches "verse 3". It wraps the matched text in a
        // span with a background colour and a font colour, both six-digit hex.
        Cursor found = database.searchVerses(1, 2, "VERSE 3");
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals(3, found.getInt(found.getColumnIndexOrThrow("numero")));
        String text = found.getString(found.getColumnIndexOrThrow("texto"));
        assertTrue(text, text.matches("Sample <span style='background-color: #[0-9a-f]{6}'><font color='#[0-9a-f]{6}'>verse 3</font></span> of chapter 2 of Genesis"));
        // With no match, and with a query holding an unbalanced parenthesis, searchVerses returns
        // an already closed cursor rather than null.
        assertTrue(database.searchVerses(1, 2, "nowhere").isClosed());
        assertTrue(database.searchVerses(1, 2, "verse (").isClosed());
    }

    @Test
    public void randomBlessingGivesTheLeastSentVerseAndMovesItBehind() throws Exception {
        BibleDatabase database = TestSupport.readyDatabase();
        Set<String> seen = new HashSet<>();
        // Four calls on the four-row bless table must give four different verses. Fields 0, 2, 3
        // and 4 hold the verse number, chapter, book name and text, and afterwards every row has
        // sent = 1.
        for (int i = 0; i < 4; i++) {
            ArrayList<String> verse = database.getRandomBlessing();
            assertEquals(5, verse.size());
            assertTrue(verse.get(4), verse.get(4).startsWith("Sample verse " + verse.get(0) + " of chapter " + verse.get(2) + " of " + verse.get(3)));
            seen.add(verse.get(4));
        }
        assertEquals(4, seen.size());
        assertEquals(4, count(database.getReadableDatabase().rawQuery("SELECT id FROM bless WHERE sent = 1", null)));
    }

    @Test
    public void randomBlessingPassesOverAVerseThatIsNotFoundAndGivesNothingFromAnEmptyTable() throws Exception {
        BibleDatabase database = TestSupport.readyDatabase();
        // The added row's sent of -1 is below every sample row's count, so the next call picks it
        // even though chapter 99 has no verses. The call after that must still return a full
        // five-field verse.
        database.getWritableDatabase().execSQL("INSERT INTO bless (book, chapter, verse, sent) VALUES (10, 99, '1', -1)");
        database.getRandomBlessing();
        assertEquals(5, database.getRandomBlessing().size());
        database.getWritableDatabase().execSQL("DELETE FROM bless");
        // An empty table gives an empty list, not null.
        assertTrue(database.getRandomBlessing().isEmpty());
    }

    @Test
    public void bootSchedulesTheDailyVerseAlarmFromTheStoredTime() throws Exception {
        Context context = TestSupport.context();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // A boot broadcast must leave exactly one repeating alarm whose intent reaches
        // RepenHandker with action "1". With no stored time the receiver stores "8:0" and repeats
        // daily.
        new DesirinOfferin().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).interval);
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals("1", fired.getAction());
        assertEquals("the.amplified.bible.free.mantledesce.RepenHandker", fired.getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("8:0", prefs.getString("verTime", null));

        // Booting again with a weekly frequency replaces the alarm rather than adding a second
        // one, sets a seven-day interval and keeps the stored time.
        prefs.edit().putString("verTime", "6:30").putString("verFreq", "week").commit();
        new DesirinOfferin().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(7 * AlarmManager.INTERVAL_DAY, scheduled.get(0).interval);
        assertEquals("6:30", prefs.getString("verTime", null));
    }
}
