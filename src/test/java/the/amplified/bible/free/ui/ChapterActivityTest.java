/*
 * Exercises ChapterActivity, the chapter reader, under Robolectric by reaching it the way a user
 * does. tapChapter builds the chapter grid and returns the intent its cell click starts, and open
 * or openControlled build the reader from that intent and wait for its rows. Each test then acts
 * on views, menus, dialogs and shadows, and checks what the reader shows, stores in preferences or
 * starts next. setUp gives every test a prepared database and a zeroed back-press count, and
 * tearDown resets the night mode that one test changes globally.
 */
package the.amplified.bible.free.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static the.amplified.bible.free.activities.VersesActivityTest.clipboard;
import static the.amplified.bible.free.activities.VersesActivityTest.hasItem;
import static the.amplified.bible.free.activities.VersesActivityTest.openSearch;
import static the.amplified.bible.free.activities.VersesActivityTest.optionsMenu;
import static the.amplified.bible.free.activities.VersesActivityTest.prefs;
import static the.amplified.bible.free.activities.VersesActivityTest.row;
import static the.amplified.bible.free.activities.VersesActivityTest.rowView;
import static the.amplified.bible.free.activities.VersesActivityTest.swipe;
import static the.amplified.bible.free.activities.VersesActivityTest.verseMenu;
import static the.amplified.bible.free.activities.VersesActivityTest.verseMenuOf;
import static the.amplified.bible.free.activities.VersesActivityTest.waitForRows;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.database.BibleDatabase;
import the.amplified.bible.free.AppState;
import the.amplified.bible.free.ChainsPluck;
import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.R;
import the.amplified.bible.free.TestSupport;
import the.amplified.bible.free.activities.FavoritesActivity;
import the.amplified.bible.free.activities.HighlightedActivity;
import the.amplified.bible.free.activities.SubscriptionActivity;
import the.amplified.bible.free.activities.VersesActivityTest;
import the.amplified.bible.free.fycsclovenf.CertainImmer;
import the.amplified.bible.free.mantledesce.RepenHandker;
import the.amplified.bible.free.meantaiug.BriersAstray;
import the.amplified.bible.free.screens.NotesActivity;
import the.amplified.bible.free.vujsplane.CalleScourge;

/** The version-B chapter reader, opened from its chapter grid as the user opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VersesActivityTest.EngineTextToSpeech.class)
public class ChapterActivityTest {

    /**
     * Handle returned by TestSupport.readyDatabase(); tests seed notes through it before opening a
     * chapter, so the reader's first load already sees them.
     */
    private BibleDatabase database;

    @Before
    public void setUp() throws Exception {
        database = TestSupport.readyDatabase();
        // AppState.backPressCount is static and outlives a test; without this reset, back presses
        // in one test would shift the count that theTenthBackShowsTheExitDialog relies on.
        AppState.backPressCount = 0;
    }

    @After
    public void tearDown() {
        // The default night mode is process-wide static state, so it is put back to MODE_NIGHT_NO
        // after each test, undoing nightModeIsSwitchedAndSaved for the tests after it.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** The intent the version-B chapter grid builds when the user taps the chapter. */
    static Intent tapChapter(int book, String bookName, int chapter) throws Exception {
        // Passes "Main" in the "qvimQomea" extra; in the remember test, the grid started on back
        // carries "Remember" in that same extra instead.
        Intent gridIntent = new Intent(TestSupport.context(), CertainImmer.class).putExtra("Book", book).putExtra("BookName", bookName).putExtra("qvimQomea", "Main");
        CertainImmer grid = Robolectric.buildActivity(CertainImmer.class, gridIntent).setup().get();
        GridView cells = grid.findViewById(R.id.osophereZdwus);
        // Waits until at least chapter child views are laid out, since the click below uses
        // getChildAt; for chapter 3 it needs children at positions 0 to 2.
        TestSupport.idleUntil(() -> cells.getChildCount() >= chapter);
        // Chapters are one-based and grid positions zero-based, so chapter 2 clicks position 1 and
        // item id 1.
        cells.performItemClick(cells.getChildAt(chapter - 1), chapter - 1, cells.getAdapter().getItemId(chapter - 1));
        // Only the intent the grid started is returned, and the grid activity itself is dropped;
        // callers pass the intent to open or openControlled.
        return shadowOf(grid).getNextStartedActivity();
    }

    /** Opens the chapter under a controller, for tests that end the screen as leaving it does. */
    static ActivityController<ChapterActivity> openControlled(Intent intent) throws Exception {
        // setup() runs create, start and resume; the controller is kept so a test can later call
        // newIntent or pause().stop().destroy() on the same instance.
        ActivityController<ChapterActivity> controller = Robolectric.buildActivity(ChapterActivity.class, intent).setup();
        waitForRows(controller.get());
        return controller;
    }

    static ChapterActivity open(Intent intent) throws Exception {
        ChapterActivity reader = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
        // waitForRows blocks until the list rows exist, so callers can read row(reader, n) at
        // once.
        waitForRows(reader);
        return reader;
    }

    static void tapVerse(ChapterActivity reader, int position) {
        ListView list = reader.findViewById(android.R.id.list);
        // Clicks the row view through the list as a tap would; in these tests a tap on a verse
        // opens the colour sheet dialog.
        list.performItemClick(rowView(reader, position), position, list.getAdapter().getItemId(position));
    }

    static TextView title(ChapterActivity reader) {
        // The chapter title is read from the action bar's custom view; clicking it opens the
        // chapter picker.
        return reader.getSupportActionBar().getCustomView().findViewById(R.id.mmahanaThrou);
    }

    @Test
    public void readsTheChapterTappedInTheGridWithHeadingsCommentaryAndNotes() throws Exception {
        // Notes are saved under 400 for Matthew (book 40), and later under 430 for John (book 43);
        // this one must appear on row 0, verse 1.
        database.saveNote(400, 1, 1, "My note on Matthew 1:1");
        ChapterActivity reader = open(tapChapter(40, "Matthew", 1));

        // Matthew 1 has four verses in the test data, while Genesis 1 and John 1 have five, so
        // counts are asserted per chapter.
        assertEquals(4, ((ListView) reader.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals("Matthew 1", title(reader).getText().toString());
        assertEquals("1", row(reader, 0).verseNumber.getText().toString());
        assertEquals("Sample verse 1 of chapter 1 of Matthew", row(reader, 0).primaryText.getText().toString());
        assertEquals("Sample heading for Matthew 1:1", row(reader, 0).subheadingText.getText().toString());
        assertEquals("My note on Matthew 1:1", row(reader, 0).noteText.getText().toString());
        // Row 0 has a heading and a note but no commentary, and row 1 the reverse, so each row
        // checks both a shown and a hidden view.
        assertEquals(View.GONE, row(reader, 0).commentText.getVisibility());
        assertEquals("Sample commentary on Matthew 1:2", row(reader, 1).commentText.getText().toString());
        assertEquals(View.VISIBLE, row(reader, 1).commentText.getVisibility());
        assertEquals(View.GONE, row(reader, 1).subheadingText.getVisibility());
    }

    @Test
    public void aRememberOpenShowsTheVerseAndBackReturnsToTheChapterGrid() throws Exception {
        // ChainsPluck reads this remembered-verse record on setup and starts the reader; the
        // asserts below show it lands on John 3 and marks row 3, which is verse 4.
        prefs().edit().putString("ExtraData", "Remember")
                .putString("rememberVerse", "43|430|3|4|0|3|John|Sample verse 4 of chapter 3 of John").commit();
        ChainsPluck home = Robolectric.buildActivity(ChainsPluck.class).setup().get();
        Intent remembered = shadowOf(home).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), remembered.getComponent().getClassName());
        ChapterActivity reader = open(remembered);

        assertEquals("John 3", title(reader).getText().toString());
        // The background is cast to ColorDrawable, so the highlighted row must keep a plain colour
        // drawable for this check to work.
        assertEquals(ContextCompat.getColor(reader, R.color.gstartinRefres), ((ColorDrawable) rowView(reader, 3).getBackground()).getColor());
        assertEquals("Sample commentary on John 3:4", row(reader, 3).commentText.getText().toString());

        // Back from a remembered open starts the chapter grid for the same book, with "Remember"
        // in qvimQomea, and also finishes the reader.
        reader.onBackPressed();
        Intent grid = shadowOf(reader).getNextStartedActivity();
        assertEquals(CertainImmer.class.getName(), grid.getComponent().getClassName());
        assertEquals(43, grid.getIntExtra("Book", 0));
        assertEquals("John", grid.getStringExtra("BookName"));
        assertEquals("Remember", grid.getStringExtra("qvimQomea"));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void commentaryNotesAndNumbersHideAndStayHidden() throws Exception {
        database.saveNote(400, 1, 1, "My note");
        Intent chapter = tapChapter(40, "Matthew", 1);
        ChapterActivity reader = open(chapter);
        // The commentary toggle comes from the options menu, while notes and numbers come from bar
        // buttons; the rows are rebuilt afterwards, hence waitForRows.
        optionsMenu(reader).performIdentifierAction(R.id.comen, 0);
        reader.findViewById(R.id.notes).performClick();
        reader.findViewById(R.id.numbers).performClick();
        waitForRows(reader);

        assertEquals(View.GONE, row(reader, 1).commentText.getVisibility());
        assertEquals(View.GONE, row(reader, 0).noteText.getVisibility());
        // Numbers become INVISIBLE rather than GONE, unlike commentary and notes, which become
        // GONE.
        assertEquals(View.INVISIBLE, row(reader, 0).verseNumber.getVisibility());
        // After the toggles, the note menu item's title reads the jconsideEveryw string.
        assertEquals(reader.getString(R.string.jconsideEveryw), optionsMenu(reader).findItem(R.id.note).getTitle().toString());

        // A second reader opened from the same intent must still hide all three, so the choices
        // are stored rather than kept in the first instance; the numbers toggle then shows numbers
        // again.
        ChapterActivity again = open(chapter);
        assertEquals(View.GONE, row(again, 1).commentText.getVisibility());
        assertEquals(View.GONE, row(again, 0).noteText.getVisibility());
        assertEquals(View.INVISIBLE, row(again, 0).verseNumber.getVisibility());
        again.findViewById(R.id.numbers).performClick();
        waitForRows(again);
        assertEquals(View.VISIBLE, row(again, 0).verseNumber.getVisibility());
    }

    @Test
    public void previousAndNextChapterByIconsAndSwipesAcrossBookEnds() throws Exception {
        // Chapter 2 is Malachi's last chapter in the test data, so next crosses into Matthew 1.
        // The intent carries the new book, its chapter count of 3 and its name, and "lastMatthew"
        // records chapter 1.
        ChapterActivity malachi = open(tapChapter(39, "Malachi", 2));
        malachi.findViewById(R.id.next).performClick();
        Intent matthew = shadowOf(malachi).getNextStartedActivity();
        assertEquals(40, matthew.getIntExtra("Book", 0));
        assertEquals(1, matthew.getIntExtra("Chap", 0));
        assertEquals(3, matthew.getIntExtra("ChapQuant", 0));
        assertEquals("Matthew", matthew.getStringExtra("BookName"));
        assertEquals("1", prefs().getString("lastMatthew", null));

        ChapterActivity first = open(matthew);
        // A swipe from x 50 to 400 acts as previous and returns to Malachi 2, with its count of 2;
        // a swipe from 400 to 50 acts as next and gives chapter 2.
        swipe(first.findViewById(android.R.id.list), 50, 400);
        Intent back = shadowOf(first).getNextStartedActivity();
        assertEquals(39, back.getIntExtra("Book", 0));
        assertEquals(2, back.getIntExtra("Chap", 0));
        assertEquals(2, back.getIntExtra("ChapQuant", 0));
        assertEquals("Malachi", back.getStringExtra("BookName"));
        swipe(first.findViewById(android.R.id.list), 400, 50);
        assertEquals(2, shadowOf(first).getNextStartedActivity().getIntExtra("Chap", 0));

        // The first reader still answers its icons, so prev from Malachi 2 gives chapter 1 of the
        // same book.
        malachi.findViewById(R.id.prev).performClick();
        assertEquals(1, shadowOf(malachi).getNextStartedActivity().getIntExtra("Chap", 0));
    }

    @Test
    public void theNavigationBarStaysAfterATapHidesOnAnUpwardSwipeAndShowsOnADownwardOne() throws Exception {
        ChapterActivity reader = open(tapChapter(1, "Genesis", 1));
        View list = reader.findViewById(android.R.id.list);
        View bar = reader.findViewById(R.id.faboutBaptiz);
        // A zero-length move acts as a tap and must leave the bar visible; moving y from 300 to 50
        // hides it, and moving from 50 to 300 shows it again.
        swipe(list, 100, 100, 100, 100);
        assertEquals(View.VISIBLE, bar.getVisibility());
        swipe(list, 100, 300, 100, 50);
        assertEquals(View.GONE, bar.getVisibility());
        swipe(list, 100, 50, 100, 300);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void theFirstAndLastChaptersOfTheBibleGoNowhereFurther() throws Exception {
        ChapterActivity genesis1 = open(tapChapter(1, "Genesis", 1));
        genesis1.findViewById(R.id.prev).performClick();
        // Genesis 1 and Revelation 2 are the ends of the Bible in the test data, so prev and next
        // start nothing there and getNextStartedActivity is null.
        assertNull(shadowOf(genesis1).getNextStartedActivity());
        ChapterActivity revelation2 = open(tapChapter(66, "Revelation", 2));
        revelation2.findViewById(R.id.next).performClick();
        assertNull(shadowOf(revelation2).getNextStartedActivity());
    }

    @Test
    public void theChapterPickerFromTheTitleAndTheMenuOpensThePickedChapter() throws Exception {
        ChapterActivity reader = open(tapChapter(43, "John", 1));
        title(reader).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // John has three chapters in the test data, so the picker lists three; picker items are
        // zero-based, so item 2 opens chapter 3.
        assertEquals(3, picker.getListView().getAdapter().getCount());
        shadowOf(picker).clickOnItem(2);
        Intent third = shadowOf(reader).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), third.getComponent().getClassName());
        assertEquals(3, third.getIntExtra("Chap", 0));
        assertEquals(43, third.getIntExtra("Book", 0));

        // The chapters menu item opens the same picker, and item 1 gives chapter 2.
        optionsMenu(reader).performIdentifierAction(R.id.chapters, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(2, shadowOf(reader).getNextStartedActivity().getIntExtra("Chap", 0));
    }

    @Test
    public void searchShowsOnlyMatchingVersesHighlightedAndClearingShowsTheChapter() throws Exception {
        ChapterActivity reader = open(tapChapter(43, "John", 1));
        ListView list = reader.findViewById(android.R.id.list);
        SearchView searchView = openSearch(reader, R.id.wbeersheDismay);
        // The query is upper case while the verse text is not, so matching ignores case; idleUntil
        // waits for both the filtered adapter and the laid-out row.
        searchView.setQuery("VERSE 5", false);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);

        CharSequence text = row(reader, 0).primaryText.getText();
        assertEquals("Sample verse 5 of chapter 1 of John", text.toString());
        ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
        // The first foreground span covers exactly the matched text as written in the verse,
        // "verse 5", not the query's "VERSE 5".
        assertEquals("verse 5", text.subSequence(((Spanned) text).getSpanStart(spans[0]), ((Spanned) text).getSpanEnd(spans[0])).toString());

        searchView.setQuery("", false);
        // An empty query restores all five verses of John 1.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 5);
    }

    @Test
    public void searchStillFiltersAfterAToggle() throws Exception {
        ChapterActivity reader = open(tapChapter(43, "John", 1));
        ListView list = reader.findViewById(android.R.id.list);
        // The commentary toggle reloads the rows, and the search must still filter the reloaded
        // data down to one verse.
        reader.findViewById(R.id.comments).performClick();
        waitForRows(reader);
        openSearch(reader, R.id.wbeersheDismay).setQuery("verse 3", false);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void aRowReusedForAVerseWithoutANoteOffersNoNoteToCopy() throws Exception {
        // 7777 is the menu id of the copy-note item, as the clipboard check in
        // theVerseMenuSharesCopiesFavouritesNotesAndMarks shows.
        database.saveNote(430, 3, 4, "A note");
        ChapterActivity reader = open(tapChapter(43, "John", 3));
        ListView list = reader.findViewById(android.R.id.list);
        // Keeps the row view of verse 4, which has the note, so the test can check that the search
        // reuses this same view for verse 5.
        View notedRow = rowView(reader, 3);
        assertTrue(hasItem(verseMenuOf(reader, 3), 7777));
        // verseMenuOf leaves its dialog open, so it is dismissed before the search.
        ShadowDialog.getLatestDialog().dismiss();
        openSearch(reader, R.id.wbeersheDismay).setQuery("verse 5", false);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);

        // assertSame proves the list recycled the noted row; the copy-note item must then follow
        // verse 5, which has no note, rather than stale state from verse 4.
        assertSame(notedRow, rowView(reader, 0));
        assertFalse(hasItem(verseMenuOf(reader, 0), 7777));
    }

    @Test
    public void aNoteSavedFromTheVerseMenuShowsInTheChapter() throws Exception {
        ActivityController<ChapterActivity> controller = openControlled(tapChapter(1, "Genesis", 1));
        ChapterActivity reader = controller.get();
        // Picks the note item from the verse menu on row 2, which shows an editor dialog holding
        // an EditText.
        verseMenu(reader, 2, R.id.note);
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        VersesActivityTest.find(editor.getWindow().getDecorView(), EditText.class).setText("Written in the menu");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Saving starts the reader again with a "From" extra of 1; the test delivers that intent
        // to the same instance through controller.newIntent, which is why openControlled is used.
        Intent again = shadowOf(reader).getNextStartedActivity();
        assertEquals(1, again.getIntExtra("From", 0));
        controller.newIntent(again);
        TestSupport.idleUntil(() -> "Written in the menu".equals(row(reader, 2).noteText.getText().toString()));
        // Advances the looper 300 ms before the toast check; by then the latest toast must be the
        // lcovereDawning string.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(reader.getString(R.string.lcovereDawning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapAVerseToMarkItWithAColourAndTapItAgainToClearIt() throws Exception {
        ChapterActivity reader = open(tapChapter(1, "Genesis", 2));
        // A tap on an unmarked verse opens the colour sheet; picking violet must close it, colour
        // the row and toast natnqmUpper.
        tapVerse(reader, 1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.violet).performClick();
        int violet = ContextCompat.getColor(reader, R.color.SoftViolet);
        // Waits for both the new background and TestSupport.loaded, so the reload after the mark
        // is finished before the next tap.
        TestSupport.idleUntil(() -> ((ColorDrawable) rowView(reader, 1).getBackground()).getColor() == violet && TestSupport.loaded(reader));
        assertFalse(sheet.isShowing());
        assertEquals(reader.getString(R.string.natnqmUpper), ShadowToast.getTextOfLatestToast());

        // A second tap on the marked verse clears it, so the row returns to the kheighCountin
        // colour and the toast is xstretUncir.
        tapVerse(reader, 1);
        int plain = ContextCompat.getColor(reader, R.color.kheighCountin);
        TestSupport.idleUntil(() -> ((ColorDrawable) rowView(reader, 1).getBackground()).getColor() == plain && TestSupport.loaded(reader));
        assertEquals(reader.getString(R.string.xstretUncir), ShadowToast.getTextOfLatestToast());

        tapVerse(reader, 1);
        // On the now unmarked verse the sheet opens again, and koamueValuati closes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.koamueValuati).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theColourSheetFavouritesNotesCopiesSharesAndMakesAnImage() throws Exception {
        ChapterActivity reader = open(tapChapter(1, "Genesis", 2));
        tapVerse(reader, 2);
        // fxskiValue on the sheet adds the verse to favourites; afterwards the verse menu's third
        // item reads the tthornLest string.
        ShadowDialog.getLatestDialog().findViewById(R.id.fxskiValue).performClick();
        assertEquals(reader.getString(R.string.ewxfeqSendi), ShadowToast.getTextOfLatestToast());
        AlertDialog menu = verseMenuOf(reader, 2);
        assertEquals(reader.getString(R.string.tthornLest), menu.getListView().getAdapter().getItem(2).toString());
        menu.dismiss();

        tapVerse(reader, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.yawoOjvu).performClick();
        // yawoOjvu copies only the verse text, so the clipboard must equal it exactly.
        assertEquals("Sample verse 3 of chapter 2 of Genesis", clipboard());

        tapVerse(reader, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.araidinFirstb).performClick();
        // The share button starts a chooser, so the text intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Sample verse 3 of chapter 2 of Genesis"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Genesis 2:3"));

        tapVerse(reader, 2);
        // udispeLetter starts CalleScourge with the verse text and its verse, chapter and book
        // numbers; Genesis is book 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.udispeLetter).performClick();
        Intent image = shadowOf(reader).getNextStartedActivity();
        assertEquals(CalleScourge.class.getName(), image.getComponent().getClassName());
        assertEquals("Sample verse 3 of chapter 2 of Genesis", image.getStringExtra("v_text"));
        assertEquals(3, image.getIntExtra("v_number", 0));
        assertEquals(2, image.getIntExtra("c_number", 0));
        assertEquals(1, image.getIntExtra("b_id", 0));

        tapVerse(reader, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.jmatriAcb).performClick();
        // jmatriAcb opens a dialog whose title is the reference Genesis 2:3.
        assertEquals("Genesis 2:3", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void theVerseMenuSharesCopiesFavouritesNotesAndMarks() throws Exception {
        database.saveNote(430, 3, 4, "A note");
        ChapterActivity reader = open(tapChapter(43, "John", 3));

        // Each verseMenu call reopens the menu on row 3, John 3:4, which has commentary and the
        // note, and picks one item by id.
        verseMenu(reader, 3, R.id.share);
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Sample verse 4 of chapter 3 of John"));
        verseMenu(reader, 3, R.id.face);
        Intent facebook = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).contains("Sample verse 4 of chapter 3 of John"));
        verseMenu(reader, 3, R.id.copy);
        assertTrue(clipboard().contains("Sample verse 4 of chapter 3 of John"));
        verseMenu(reader, 3, R.id.copycom);
        assertEquals("Sample commentary on John 3:4", clipboard());
        // The copy-note item copies the note text alone, with no reference.
        verseMenu(reader, 3, 7777);
        assertEquals("A note", clipboard());
        verseMenu(reader, 3, R.id.share_as_img);
        Intent image = shadowOf(reader).getNextStartedActivity();
        assertEquals(CalleScourge.class.getName(), image.getComponent().getClassName());
        assertEquals("Sample verse 4 of chapter 3 of John", image.getStringExtra("v_text"));
        assertEquals("John", image.getStringExtra("b_name"));

        // fav toggles: the first pick adds and toasts ewxfeqSendi, the second removes and toasts
        // hrejoiKorah, after which the third menu item reads "Add to favorites".
        verseMenu(reader, 3, R.id.fav);
        assertEquals(reader.getString(R.string.ewxfeqSendi), ShadowToast.getTextOfLatestToast());
        verseMenu(reader, 3, R.id.fav);
        assertEquals(reader.getString(R.string.hrejoiKorah), ShadowToast.getTextOfLatestToast());
        AlertDialog menu = verseMenuOf(reader, 3);
        assertEquals("Add to favorites", menu.getListView().getAdapter().getItem(2).toString());
        menu.dismiss();

        verseMenu(reader, 3, R.id.note);
        assertEquals("John 3:4", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // mark opens the colour sheet on an unmarked verse; picked again on the marked verse, it
        // clears the row back to kheighCountin.
        verseMenu(reader, 3, R.id.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.yellow).performClick();
        int yellow = ContextCompat.getColor(reader, R.color.SoftYellow);
        TestSupport.idleUntil(() -> ((ColorDrawable) rowView(reader, 3).getBackground()).getColor() == yellow && TestSupport.loaded(reader));
        verseMenu(reader, 3, R.id.mark);
        int plain = ContextCompat.getColor(reader, R.color.kheighCountin);
        TestSupport.idleUntil(() -> ((ColorDrawable) rowView(reader, 3).getBackground()).getColor() == plain);
    }

    @Test
    public void copyCommentaryAndCopyNoteAreOfferedOnlyForVersesThatHaveThem() throws Exception {
        database.saveNote(430, 3, 4, "A note");
        ChapterActivity reader = open(tapChapter(43, "John", 3));
        // Verse 4 of John 3 has both commentary and the note while verse 1 has neither; whats is
        // absent because this test installs no com.whatsapp package.
        AlertDialog withBoth = verseMenuOf(reader, 3);
        assertTrue(hasItem(withBoth, R.id.copycom));
        assertTrue(hasItem(withBoth, 7777));
        withBoth.dismiss();
        AlertDialog withNone = verseMenuOf(reader, 0);
        assertFalse(hasItem(withNone, R.id.copycom));
        assertFalse(hasItem(withNone, 7777));
        assertFalse(hasItem(withNone, R.id.whats));
    }

    @Test
    public void whatsAppIsOfferedWhenInstalledAndGetsTheVerse() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registers a package named com.whatsapp with the shadow package manager so that the
        // reader offers the whats item; the send intent is then aimed at that package.
        shadowOf(TestSupport.context().getPackageManager()).installPackage(whatsApp);
        ChapterActivity reader = open(tapChapter(1, "Genesis", 1));
        verseMenu(reader, 1, R.id.whats);
        Intent send = shadowOf(reader).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Sample verse 2 of chapter 1 of Genesis"));
    }

    @Test
    public void listenReadsTheChapterAndTheMenuStopsIt() throws Exception {
        ActivityController<ChapterActivity> controller = openControlled(tapChapter(1, "Genesis", 2));
        ChapterActivity reader = controller.get();
        optionsMenu(reader).performIdentifierAction(R.id.listen, 0);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        VersesActivityTest.EngineTextToSpeech tts = Shadow.extract(engine);
        // The shadow engine is not initialised on its own, so the test reports a successful init
        // by hand; speech is checked only after that.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // Reading starts with the title "Genesis 2", includes the heading, and its last utterance
        // is verse 4, the chapter's last verse in the test data.
        assertEquals("Genesis 2", tts.getSpokenTextList().get(0));
        assertTrue(tts.getSpokenTextList().contains("Sample heading for Genesis 2:1"));
        assertEquals("Sample verse 4 of chapter 2 of Genesis", tts.getLastSpokenText());
        assertTrue(engine.isSpeaking());

        // The same listen item stops speech while it is reading; the sound button then starts it
        // again.
        optionsMenu(reader).performIdentifierAction(R.id.listen, 0);
        assertTrue(tts.isStopped());
        reader.findViewById(R.id.sound).performClick();
        assertFalse(tts.isStopped());
        // Destroying the activity must shut the engine down, which needs the controller kept by
        // openControlled.
        controller.pause().stop().destroy();
        assertTrue(tts.isShutdown());
    }

    @Test
    public void listenFromTheVerseMenuReadsThatVerse() throws Exception {
        ActivityController<ChapterActivity> controller = openControlled(tapChapter(1, "Genesis", 2));
        verseMenu(controller.get(), 0, R.id.listen);
        VersesActivityTest.EngineTextToSpeech tts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Reading from the verse menu starts with the title plus the verse number, "Genesis 2 1",
        // and ends on that verse.
        assertEquals("Genesis 2 1", tts.getSpokenTextList().get(0));
        assertTrue(tts.getSpokenTextList().contains("Sample heading for Genesis 2:1"));
        assertEquals("Sample verse 1 of chapter 2 of Genesis", tts.getLastSpokenText());
        controller.pause().stop().destroy();
    }

    @Test
    public void readingStoppedAfterTheFirstVerseGoesOnFromTheSecond() throws Exception {
        ActivityController<ChapterActivity> controller = openControlled(tapChapter(1, "Genesis", 2));
        View sound = controller.get().findViewById(R.id.sound);
        sound.performClick();
        // readyEngine and firstVerseDone come from VersesActivityTest; once the first verse is
        // reported done, the next two clicks stop reading and then start it again.
        VersesActivityTest.EngineTextToSpeech tts = VersesActivityTest.readyEngine();
        VersesActivityTest.firstVerseDone(tts);
        sound.performClick();
        // The list size at the stop gives the index of the first text spoken after the restart;
        // that text must be verse 2, not the title or verse 1.
        int spoken = tts.getSpokenTextList().size();
        sound.performClick();
        assertEquals("Sample verse 2 of chapter 2 of Genesis", tts.getSpokenTextList().get(spoken));
        controller.pause().stop().destroy();
    }

    @Test
    public void listenInTheNextChapterShutsDownTheEngineOfTheChapterBefore() throws Exception {
        ChapterActivity first = open(tapChapter(1, "Genesis", 1));
        first.findViewById(R.id.sound).performClick();
        VersesActivityTest.EngineTextToSpeech before = VersesActivityTest.readyEngine();
        // Next opens Genesis 2 in a new reader; starting speech there must shut down the engine of
        // the first reader, which is never destroyed here.
        first.findViewById(R.id.next).performClick();
        ActivityController<ChapterActivity> next = openControlled(shadowOf(first).getNextStartedActivity());
        next.get().findViewById(R.id.sound).performClick();
        assertTrue(before.isShutdown());
        next.pause().stop().destroy();
    }

    @Test
    public void theTextSizeDialogStoresTheSizeAndTheReopenedChapterAppliesIt() throws Exception {
        ChapterActivity reader = open(tapChapter(1, "Genesis", 1));
        optionsMenu(reader).performIdentifierAction(R.id.text_size, 0);
        // Picking item 2 stores fontSize 2 and restarts the reader; the restarted reader applies a
        // fontScale of 1.2.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);

        assertEquals(2, prefs().getInt("fontSize", 0));
        assertTrue(reader.isFinishing());
        ChapterActivity resized = open(shadowOf(reader).getNextStartedActivity());
        assertEquals(1.2f, resized.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void theMenuOpensTheOtherScreensTheDailyAndARandomVerse() throws Exception {
        // The receiver runs before the reader opens; the "dailyVerse" preference read below is
        // expected to exist by then.
        new RepenHandker().onReceive(TestSupport.context(), new Intent("1"));
        ChapterActivity reader = open(tapChapter(1, "Genesis", 1));
        int[] items = {R.id.init, R.id.favorites, R.id.notes, R.id.highlighted, R.id.menu_settings, R.id.menu_ads};
        Class<?>[] screens = {HomeActivity.class, FavoritesActivity.class, NotesActivity.class, HighlightedActivity.class, BriersAstray.class, SubscriptionActivity.class};
        // items and screens are parallel arrays, so each menu id must start the class at the same
        // index.
        for (int i = 0; i < items.length; i++) {
            optionsMenu(reader).performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        }
        reader.findViewById(R.id.home).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

        optionsMenu(reader).performIdentifierAction(R.id.menu_daily, 0);
        Intent daily = shadowOf(reader).getNextStartedActivity();
        // The limit of 8 keeps any pipe in the verse text inside the last field; field 0 must
        // match b_id and field 7 must match v_text.
        String[] stored = prefs().getString("dailyVerse", "").split("\\|", 8);
        assertEquals(CalleScourge.class.getName(), daily.getComponent().getClassName());
        assertEquals(stored[7], daily.getStringExtra("v_text"));
        assertEquals(Integer.parseInt(stored[0]), daily.getIntExtra("b_id", 0));

        optionsMenu(reader).performIdentifierAction(R.id.menu_random, 0);
        Intent random = shadowOf(reader).getNextStartedActivity();
        assertEquals(CalleScourge.class.getName(), random.getComponent().getClassName());
        // The random verse is sent to CalleScourge with "Random" in qvimQomea.
        assertEquals("Random", random.getStringExtra("qvimQomea"));
    }

    @Test
    public void nightModeIsSwitchedAndSaved() throws Exception {
        ChapterActivity reader = open(tapChapter(1, "Genesis", 1));
        // The screen is recreated by the switch; the test stops before the looper runs that.
        optionsMenu(reader).performIdentifierAction(R.id.menu_night, 0);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Turning night mode on stores modType 2; the default of 1 in the read keeps a missing
        // write from passing.
        assertEquals(2, prefs().getInt("modType", 1));
    }

    @Test
    public void theTenthBackShowsTheExitDialog() throws Exception {
        ChapterActivity reader = open(tapChapter(1, "Genesis", 1));
        // With the count set to 9, this back press is the tenth, which shows the exit dialog
        // instead of finishing.
        AppState.backPressCount = 9;
        reader.onBackPressed();
        assertFalse(reader.isFinishing());
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.more).performClick();
        // The more button starts a view of the rstatuteTrembl string, finishes the reader, clears
        // appRunning and resets the count to 0.
        assertEquals(reader.getString(R.string.rstatuteTrembl), shadowOf(reader).getNextStartedActivity().getDataString());
        assertTrue(reader.isFinishing());
        assertFalse(AppState.appRunning);
        assertEquals(0, AppState.backPressCount);
    }
}
