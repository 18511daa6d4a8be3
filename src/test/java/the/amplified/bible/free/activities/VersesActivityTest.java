/*
 * Tests the VersesActivity chapter reader end to end under Robolectric, opening it through its
 * chapter grid as a user does. The tests cover reading with headings, commentary and notes; the
 * daily-verse path; hide toggles; chapter moves by icons, swipes and the picker; search;
 * colouring; the colour sheet and verse menu; speech; text size; menu targets; night mode; and the
 * exit dialog. The static helpers are shared, and some are public for other test classes. Most
 * waits go through TestSupport.idleUntil because cursor loads finish only after the looper runs. A
 * TextToSpeech shadow replaces the default one for the whole class, setUp readies the database and
 * zeroes AppState.backPressCount, and tearDown resets night mode.
 */
package the.amplified.bible.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import adapters.cursor.VerseCursorAdapter;
import app.database.BibleDatabase;
import the.amplified.bible.free.AppState;
import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.R;
import the.amplified.bible.free.TestSupport;
import the.amplified.bible.free.mantledesce.RepenHandker;
import the.amplified.bible.free.meantaiug.BriersAstray;
import the.amplified.bible.free.vujsplane.CalleScourge;
import the.amplified.bible.free.vujsplane.JosephOthniel;

/** The version-A chapter reader, opened from its chapter grid as the user opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VersesActivityTest.EngineTextToSpeech.class)
public class VersesActivityTest {

    /**
     * The speech engine as a device has it: it refuses a null text without touching its queue,
     * and it is speaking from a queued text until stopped.
     */
    @Implements(TextToSpeech.class)
    public static class EngineTextToSpeech extends ShadowTextToSpeech {
        /**
         * Returns ERROR for a null text before calling super, so a null never enters the spoken
         * list that isSpeaking and the tests read.
         */
        @Implementation
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            return text == null ? TextToSpeech.ERROR : super.speak(text, queueMode, params, utteranceId);
        }

        /**
         * Counts as speaking when a text has been queued and neither stop nor shutdown applies, so
         * a stopped engine reports false even though its list still holds texts.
         */
        @Implementation
        protected boolean isSpeaking() {
            return !isStopped() && !isShutdown() && !getSpokenTextList().isEmpty();
        }
    }

    /**
     * A fresh database comes from setUp for each test; tests save notes into it before opening the
     * reader, so the first load carries them.
     */
    private BibleDatabase database;

    @Before
    public void setUp() throws Exception {
        database = TestSupport.readyDatabase();
        // The back-press count is static AppState that lives across tests; zeroing it keeps the
        // exit dialog, which appears on the tenth press, from showing early.
        AppState.backPressCount = 0;
    }

    @After
    public void tearDown() {
        // The default night mode is process-wide, so it is reset to keep the night-mode test from
        // changing later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** The intent the chapter grid of the book builds when the user taps the chapter. */
    static Intent tapChapter(int book, String bookName, int chapter) throws Exception {
        // Goes through the real grid so the intent carries whatever extras the grid sets. It waits
        // until there are at least `chapter` cells, then clicks index chapter minus one; chapter
        // 3, for example, clicks cell 2.
        Intent gridIntent = new Intent(TestSupport.context(), JosephOthniel.class).putExtra("Book", book).putExtra("BookName", bookName);
        JosephOthniel grid = Robolectric.buildActivity(JosephOthniel.class, gridIntent).setup().get();
        GridView cells = grid.findViewById(R.id.tdmhkzLabor);
        TestSupport.idleUntil(() -> cells.getChildCount() >= chapter);
        cells.performItemClick(cells.getChildAt(chapter - 1), chapter - 1, cells.getAdapter().getItemId(chapter - 1));
        return shadowOf(grid).getNextStartedActivity();
    }

    /** Opens the chapter under a controller, for tests that end the screen as leaving it does. */
    static ActivityController<VersesActivity> openControlled(Intent intent) throws Exception {
        // setup() runs create through resume. The controller is returned so the test can later
        // pause, stop, destroy or deliver a new intent to the same activity.
        ActivityController<VersesActivity> controller = Robolectric.buildActivity(VersesActivity.class, intent).setup();
        waitForRows(controller.get());
        return controller;
    }

    static VersesActivity open(Intent intent) throws Exception {
        VersesActivity reader = Robolectric.buildActivity(VersesActivity.class, intent).setup().get();
        waitForRows(reader);
        return reader;
    }

    /** Waits until the list shows rows of the cursor that the latest load (or reload) delivered. */
    public static void waitForRows(Activity reader) throws InterruptedException {
        // All three conditions matter: rows are laid out, a cursor has been swapped in, and
        // TestSupport reports the load done. Together they keep a test from reading rows of a null
        // or stale cursor.
        ListView list = reader.findViewById(android.R.id.list);
        TestSupport.idleUntil(() -> list.getChildCount() > 0 && ((CursorAdapter) list.getAdapter()).getCursor() != null
                && TestSupport.loaded((FragmentActivity) reader));
    }

    /**
     * Searches depth first: the root itself if it matches, else the first match among the children
     * from left to right, else null.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The options menu as the action bar holds it. */
    public static Menu optionsMenu(Activity activity) {
        // The decor must hold an ActionMenuView; if it does not, find returns null and getMenu()
        // throws a NullPointerException.
        return find(activity.getWindow().getDecorView(), ActionMenuView.class).getMenu();
    }

    /**
     * Taps the search icon of the action bar and returns the search field it opens, once the
     * chapter that opening it reloads is back (a user types after that).
     */
    public static SearchView openSearch(Activity activity, int itemId) throws InterruptedException {
        // The click queues the search expansion. Idling the looper runs it before the load wait
        // begins, so the wait covers the reload that opening search starts.
        activity.findViewById(itemId).performClick();
        ShadowLooper.idleMainLooper();
        TestSupport.idleUntil(() -> TestSupport.loaded((FragmentActivity) activity));
        return find(activity.getWindow().getDecorView(), SearchView.class);
    }

    public static VerseCursorAdapter.VerseViewHolder row(Activity reader, int position) {
        // Each row keeps its VerseViewHolder as its view tag.
        return (VerseCursorAdapter.VerseViewHolder) rowView(reader, position).getTag();
    }

    /** The row on screen that shows the verse at that list position. */
    public static View rowView(Activity reader, int position) {
        ListView list = reader.findViewById(android.R.id.list);
        // Turns a list position into a child index by subtracting the first visible position; a
        // row that is scrolled off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Opens the verse menu from the row's menu icon and picks the item. */
    public static void verseMenu(Activity reader, int position, int itemId) {
        // Items are matched by MenuItem id rather than by position, because the menu leaves out
        // items such as copycom for some verses. An id that is not present fails the test with an
        // AssertionError.
        AlertDialog menu = verseMenuOf(reader, position);
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    public static AlertDialog verseMenuOf(Activity reader, int position) {
        // The row's leftIcon opens the verse menu, which is then the latest dialog.
        row(reader, position).leftIcon.performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static boolean hasItem(AlertDialog menu, int itemId) {
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getItemId() == itemId) {
                return true;
            }
        }
        return false;
    }

    /** The engine the last listen built, once it reports itself ready. */
    public static EngineTextToSpeech readyEngine() {
        // The engine is the last TextToSpeech the reader built. Its init listener is called by
        // hand with SUCCESS, after which the tests find text queued.
        EngineTextToSpeech tts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** The engine reports the chapter's header, its pause, the first verse and its pause done. */
    public static void firstVerseDone(EngineTextToSpeech tts) {
        // The four utterance ids follow the order in which the reader queues the start of a
        // chapter. Reporting all four done moves reading past verse 1, which the resume test
        // relies on.
        for (String id : new String[] {"Header", "Silence", "Chapter", "Silence"}) {
            tts.getUtteranceProgressListener().onDone(id);
        }
    }

    public static SharedPreferences prefs() {
        return TestSupport.context().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    public static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) TestSupport.context().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; before anything has been copied there is no
        // clip, and this throws.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    public static void swipe(View view, float fromX, float toX) {
        // A horizontal swipe at a fixed y of 100.
        swipe(view, fromX, 100, toX, 100);
    }

    /** A finger put down at one point and lifted at the other; the same point makes a tap. */
    public static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        // All three events share one uptime base: down at t, a move to the midpoint at t+10 ms,
        // and up at t+20 ms. For example, 50 to 400 passes through 225. Idling the looper
        // afterwards lets any start or visibility change that the gesture posts happen before the
        // test checks.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void readsTheChapterTappedInTheGridWithHeadingsCommentaryAndNotes() throws Exception {
        // The note is saved before the reader opens, so the first load puts it on row 1.
        database.saveNote(10, 1, 2, "My note on Genesis 1:2");
        VersesActivity reader = open(tapChapter(1, "Genesis", 1));

        // Genesis 1 has five verses in the test data.
        assertEquals(5, ((ListView) reader.findViewById(android.R.id.list)).getAdapter().getCount());
        // The chapter title is in the action bar's custom view, not in its standard title.
        assertEquals("Genesis 1", ((TextView) reader.getSupportActionBar().getCustomView().findViewById(R.id.hgjncfImage)).getText().toString());
        VerseCursorAdapter.VerseViewHolder first = row(reader, 0);
        assertEquals("1", first.verseNumber.getText().toString());
        assertEquals("Sample verse 1 of chapter 1 of Genesis", first.primaryText.getText().toString());
        assertEquals("Sample heading for Genesis 1:1", first.subheadingText.getText().toString());
        assertEquals(View.VISIBLE, first.subheadingText.getVisibility());
        assertEquals("Sample commentary on Genesis 1:1", first.commentText.getText().toString());
        assertEquals(View.VISIBLE, first.commentText.getVisibility());
        VerseCursorAdapter.VerseViewHolder second = row(reader, 1);
        assertEquals("My note on Genesis 1:2", second.noteText.getText().toString());
        // Verse 2 has no commentary and verse 1 no note, so those views are GONE rather than shown
        // empty.
        assertEquals(View.GONE, second.commentText.getVisibility());
        assertEquals(View.GONE, first.noteText.getVisibility());
    }

    @Test
    public void aDailyOpenShowsTheVerseRecordsTheChapterAndClearsTheNotification() throws Exception {
        // The receiver posts notification 3010, and its content intent is the path a user takes to
        // the daily verse.
        new RepenHandker().onReceive(TestSupport.context(), new Intent("1"));
        NotificationManager notifications = (NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // getSavedIntent unwraps the PendingIntent into the intent a tap would start.
        Intent daily = shadowOf(shadowOf(notifications).getNotification(3010).contentIntent).getSavedIntent();
        CalleScourge verseScreen = Robolectric.buildActivity(CalleScourge.class, daily).setup().get();
        verseScreen.findViewById(R.id.iburneUgvqt).performClick();

        Intent chapter = shadowOf(verseScreen).getNextStartedActivity();
        // The chapter intent carries Daily set to 1.
        assertEquals(1, chapter.getIntExtra("Daily", 0));
        // The chapter is loaded before the list is first laid out, where the scroll to the verse is posted.
        ActivityController<VersesActivity> controller = Robolectric.buildActivity(VersesActivity.class, chapter).create().start();
        ListView list = controller.get().findViewById(android.R.id.list);
        TestSupport.idleUntil(() -> ((CursorAdapter) list.getAdapter()).getCursor() != null);
        // The activity is resumed and made visible only now, so the list's first layout already
        // has the loaded chapter.
        VersesActivity reader = controller.resume().visible().get();
        waitForRows(reader);

        int verse = daily.getIntExtra("v_number", 0);
        // Opening the chapter stores its number as a string under "last" plus the book name, and
        // stores the book id under lastBook.
        assertEquals(String.valueOf(daily.getIntExtra("c_number", 0)), prefs().getString("last" + daily.getStringExtra("b_name"), null));
        assertEquals(daily.getIntExtra("b_id", 0), prefs().getInt("lastBook", 0));
        // Opening from the daily path also cancels notification 3010.
        assertNull(shadowOf(notifications).getNotification(3010));
        assertEquals(daily.getStringExtra("v_text"), row(reader, verse - 1).primaryText.getText().toString());
        // The daily verse's row is coloured fnxacmHumblin, while another row, built fresh from the
        // adapter, keeps newpxtMade. Index 1 is used when the daily verse is verse 1, so the
        // compared row is never the same verse.
        assertEquals(ContextCompat.getColor(reader, R.color.fnxacmHumblin), ((ColorDrawable) rowView(reader, verse - 1).getBackground()).getColor());
        View other = list.getAdapter().getView(verse == 1 ? 1 : 0, null, list);
        assertEquals(ContextCompat.getColor(reader, R.color.newpxtMade), ((ColorDrawable) other.getBackground()).getColor());
    }

    @Test
    public void commentaryNotesAndNumbersHideAndStayHidden() throws Exception {
        database.saveNote(10, 1, 2, "My note");
        Intent chapter = tapChapter(1, "Genesis", 1);
        VersesActivity reader = open(chapter);
        // Commentary and numbers are toggled with their icons and notes through the options menu;
        // waitForRows then waits for the reload these toggles start.
        reader.findViewById(R.id.comments).performClick();
        optionsMenu(reader).performIdentifierAction(R.id.note, 0);
        reader.findViewById(R.id.numbers).performClick();
        waitForRows(reader);

        assertEquals(View.GONE, row(reader, 0).commentText.getVisibility());
        assertEquals(View.GONE, row(reader, 1).noteText.getVisibility());
        // Hidden numbers become INVISIBLE, while hidden commentary and notes become GONE.
        assertEquals(View.INVISIBLE, row(reader, 0).verseNumber.getVisibility());
        // Once commentary is hidden, the comen item's title changes to nplastForgot.
        assertEquals(reader.getString(R.string.nplastForgot), optionsMenu(reader).findItem(R.id.comen).getTitle().toString());

        // Reopening with the same intent shows that the three toggles were stored, not only kept
        // in the first screen.
        VersesActivity again = open(chapter);
        assertEquals(View.GONE, row(again, 0).commentText.getVisibility());
        assertEquals(View.GONE, row(again, 1).noteText.getVisibility());
        assertEquals(View.INVISIBLE, row(again, 0).verseNumber.getVisibility());
        again.findViewById(R.id.comments).performClick();
        waitForRows(again);
        assertEquals(View.VISIBLE, row(again, 0).commentText.getVisibility());
        // Turning commentary back on stores showComments as true.
        assertTrue(prefs().getBoolean("showComments", false));
    }

    @Test
    public void notesCannotBeHiddenWhileNoNoteIsSaved() throws Exception {
        VersesActivity reader = open(tapChapter(1, "Genesis", 1));
        // With no note saved, the notes toggle only shows the gmorninConce toast and leaves
        // showNotes at its default of true.
        reader.findViewById(R.id.notes).performClick();
        assertTrue(prefs().getBoolean("showNotes", true));
        assertEquals(reader.getString(R.string.gmorninConce), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previousAndNextChapterByIconsAndSwipesAcrossBookEnds() throws Exception {
        // Genesis has three chapters here, so next from chapter 3 crosses into Exodus 1 with
        // ChapQuant 2. The click itself already stores lastExodus as "1".
        VersesActivity genesis3 = open(tapChapter(1, "Genesis", 3));
        genesis3.findViewById(R.id.next).performClick();
        Intent exodus1 = shadowOf(genesis3).getNextStartedActivity();
        assertEquals(2, exodus1.getIntExtra("Book", 0));
        assertEquals(1, exodus1.getIntExtra("Chap", 0));
        assertEquals(2, exodus1.getIntExtra("ChapQuant", 0));
        assertEquals("Exodus", exodus1.getStringExtra("BookName"));
        assertEquals("1", prefs().getString("lastExodus", null));

        VersesActivity exodus = open(exodus1);
        // Swiping right, from x 50 to 400, goes back across the start of the book to Genesis 3.
        // Swiping left, from 400 to 50, moves forward to chapter 2.
        swipe(exodus.findViewById(android.R.id.list), 50, 400);
        Intent back = shadowOf(exodus).getNextStartedActivity();
        assertEquals(1, back.getIntExtra("Book", 0));
        assertEquals(3, back.getIntExtra("Chap", 0));
        assertEquals("Genesis", back.getStringExtra("BookName"));
        swipe(exodus.findViewById(android.R.id.list), 400, 50);
        assertEquals(2, shadowOf(exodus).getNextStartedActivity().getIntExtra("Chap", 0));

        // Within a book, the prev icon simply goes to the chapter before: Genesis 3 to 2.
        genesis3.findViewById(R.id.prev).performClick();
        assertEquals(2, shadowOf(genesis3).getNextStartedActivity().getIntExtra("Chap", 0));
    }

    @Test
    public void theNavigationBarStaysAfterATapHidesOnAnUpwardSwipeAndShowsOnADownwardOne() throws Exception {
        VersesActivity reader = open(tapChapter(1, "Genesis", 1));
        View list = reader.findViewById(android.R.id.list);
        View bar = reader.findViewById(R.id.qparalytComfo);
        // Starting and ending at the same point makes a tap, which leaves the bar visible. An
        // upward swipe from y 300 to 50 hides it with GONE, and the reverse swipe shows it again.
        swipe(list, 100, 100, 100, 100);
        assertEquals(View.VISIBLE, bar.getVisibility());
        swipe(list, 100, 300, 100, 50);
        assertEquals(View.GONE, bar.getVisibility());
        swipe(list, 100, 50, 100, 300);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void theFirstAndLastChaptersOfTheBibleGoNowhereFurther() throws Exception {
        // Prev at Genesis 1 and next at Revelation 2 start nothing, so these are the first and
        // last chapters of the test data.
        VersesActivity genesis1 = open(tapChapter(1, "Genesis", 1));
        genesis1.findViewById(R.id.prev).performClick();
        assertNull(shadowOf(genesis1).getNextStartedActivity());
        VersesActivity revelation2 = open(tapChapter(66, "Revelation", 2));
        revelation2.findViewById(R.id.next).performClick();
        assertNull(shadowOf(revelation2).getNextStartedActivity());
    }

    @Test
    public void theChapterPickerFromTheTitleAndTheMenuOpensThePickedChapter() throws Exception {
        VersesActivity reader = open(tapChapter(1, "Genesis", 1));
        // Tapping the title opens a picker that lists Genesis's three chapters. Items count from
        // 0, so item 2 opens chapter 3 of book 1.
        reader.getSupportActionBar().getCustomView().findViewById(R.id.hgjncfImage).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, picker.getListView().getAdapter().getCount());
        shadowOf(picker).clickOnItem(2);
        Intent third = shadowOf(reader).getNextStartedActivity();
        assertEquals(VersesActivity.class.getName(), third.getComponent().getClassName());
        assertEquals(3, third.getIntExtra("Chap", 0));
        assertEquals(1, third.getIntExtra("Book", 0));

        // The chapters menu item opens the same kind of picker; item 1 gives chapter 2.
        shadowOf(reader).clickMenuItem(R.id.chapters);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(2, shadowOf(reader).getNextStartedActivity().getIntExtra("Chap", 0));
    }

    @Test
    public void searchShowsOnlyMatchingVersesHighlightedAndClearingShowsTheChapter() throws Exception {
        VersesActivity reader = open(tapChapter(1, "Genesis", 1));
        ListView list = reader.findViewById(android.R.id.list);
        // Clicking the grjnsmJeioz action item opens the SearchView.
        SearchView searchView = openSearch(reader, R.id.grjnsmJeioz);
        // Passing false for submit filters the way typing does. The wait needs both one adapter
        // row and one laid-out child before the row is read.
        searchView.setQuery("verse 4", false);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);

        CharSequence text = row(reader, 0).primaryText.getText();
        assertEquals("Sample verse 4 of chapter 1 of Genesis", text.toString());
        // Exactly one ForegroundColorSpan covers the match, checked by cutting the text at the
        // span's bounds.
        ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("verse 4", text.subSequence(((Spanned) text).getSpanStart(spans[0]), ((Spanned) text).getSpanEnd(spans[0])).toString());

        searchView.setQuery("", false);
        // An empty query brings back all five verses.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 5);
    }

    @Test
    public void searchStillFiltersAfterAToggle() throws Exception {
        VersesActivity reader = open(tapChapter(1, "Genesis", 1));
        ListView list = reader.findViewById(android.R.id.list);
        // The commentary toggle reloads the chapter first; the search after that reload must still
        // narrow the list to one verse.
        reader.findViewById(R.id.comments).performClick();
        waitForRows(reader);
        openSearch(reader, R.id.grjnsmJeioz).setQuery("verse 3", false);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void aSearchWithoutMatchesShowsNoVerseUntilCleared() throws Exception {
        VersesActivity reader = open(tapChapter(1, "Genesis", 1));
        ListView list = reader.findViewById(android.R.id.list);
        SearchView searchView = openSearch(reader, R.id.grjnsmJeioz);
        searchView.setQuery("no such words", false);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 0);
        searchView.setQuery("", false);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 5);
    }

    @Test
    public void aRowReusedForAVerseWithoutCommentaryOffersNoCommentaryToCopy() throws Exception {
        VersesActivity reader = open(tapChapter(43, "John", 3));
        ListView list = reader.findViewById(android.R.id.list);
        // Row 3 of John 3 has commentary, so its menu offers copycom.
        View commentedRow = rowView(reader, 3);
        assertTrue(hasItem(verseMenuOf(reader, 3), R.id.copycom));
        ShadowDialog.getLatestDialog().dismiss();
        openSearch(reader, R.id.grjnsmJeioz).setQuery("verse 5", false);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);

        // After the search, the list reuses that same View for position 0, as assertSame proves.
        assertSame(commentedRow, rowView(reader, 0));
        // The reused row's menu follows the new verse, so copycom is gone.
        assertFalse(hasItem(verseMenuOf(reader, 0), R.id.copycom));
    }

    @Test
    public void aNoteSavedFromTheSheetShowsInTheChapter() throws Exception {
        // Opened under a controller because saving starts a new intent, which is delivered back to
        // the same activity.
        ActivityController<VersesActivity> controller = openControlled(tapChapter(1, "Genesis", 1));
        VersesActivity reader = controller.get();
        ListView list = reader.findViewById(android.R.id.list);
        // A row tap opens the colour sheet, and its othrewHeritag view opens the note editor.
        list.performItemClick(rowView(reader, 1), 1, list.getAdapter().getItemId(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.othrewHeritag).performClick();
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        find(editor.getWindow().getDecorView(), EditText.class).setText("Written in the sheet");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Saving starts the reader again with From set to 1. controller.newIntent hands that
        // intent to the same activity instead of building a new one.
        Intent again = shadowOf(reader).getNextStartedActivity();
        assertEquals(1, again.getIntExtra("From", 0));
        controller.newIntent(again);
        // Waits for the reload to show the note on row 1, then advances the clock by 300 ms so the
        // bbittePrayed toast, shown after a delay, can be checked.
        TestSupport.idleUntil(() -> TestSupport.loaded(reader) && "Written in the sheet".equals(row(reader, 1).noteText.getText().toString()));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(reader.getString(R.string.bbittePrayed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapAVerseToMarkItWithAColourAndTapItAgainToClearIt() throws Exception {
        VersesActivity reader = open(tapChapter(1, "Genesis", 1));
        ListView list = reader.findViewById(android.R.id.list);
        // A row tap opens a BottomSheetDialog. Choosing pink colours row 2 SoftPink once the
        // reload ends, and the sheet closes.
        list.performItemClick(rowView(reader, 2), 2, list.getAdapter().getItemId(2));
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.pink).performClick();
        int pink = ContextCompat.getColor(reader, R.color.SoftPink);
        TestSupport.idleUntil(() -> ((ColorDrawable) rowView(reader, 2).getBackground()).getColor() == pink && TestSupport.loaded(reader));
        assertFalse(sheet.isShowing());

        // Tapping the coloured row again clears it back to newpxtMade and leaves no dialog
        // showing.
        list.performItemClick(rowView(reader, 2), 2, list.getAdapter().getItemId(2));
        int plain = ContextCompat.getColor(reader, R.color.newpxtMade);
        TestSupport.idleUntil(() -> ((ColorDrawable) rowView(reader, 2).getBackground()).getColor() == plain && TestSupport.loaded(reader));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theColourSheetFavouritesNotesCopiesSharesAndMakesAnImage() throws Exception {
        VersesActivity reader = open(tapChapter(1, "Genesis", 1));
        ListView list = reader.findViewById(android.R.id.list);
        list.performItemClick(rowView(reader, 1), 1, list.getAdapter().getItemId(1));
        // vashamImages makes the verse a favourite: the gremovFurnish toast appears, and the third
        // item of the verse menu then reads kpointHurried.
        ShadowDialog.getLatestDialog().findViewById(R.id.vashamImages).performClick();
        assertEquals(reader.getString(R.string.gremovFurnish), ShadowToast.getTextOfLatestToast());
        AlertDialog menu = verseMenuOf(reader, 1);
        assertEquals(reader.getString(R.string.kpointHurried), menu.getListView().getAdapter().getItem(2).toString());
        menu.dismiss();

        list.performItemClick(rowView(reader, 1), 1, list.getAdapter().getItemId(1));
        // qtimothIckj copies only the verse text, without the reference.
        ShadowDialog.getLatestDialog().findViewById(R.id.qtimothIckj).performClick();
        assertEquals("Sample verse 2 of chapter 1 of Genesis", clipboard());

        list.performItemClick(rowView(reader, 1), 1, list.getAdapter().getItemId(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.travageBagga).performClick();
        // Sharing goes through a chooser, so the send intent is the EXTRA_INTENT inside the intent
        // that was started.
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Sample verse 2 of chapter 1 of Genesis"));
        // The shared text carries both the verse and its reference.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Genesis 1:2"));

        list.performItemClick(rowView(reader, 1), 1, list.getAdapter().getItemId(1));
        // vnowheSend starts CalleScourge with the verse text, verse number and chapter number as
        // extras.
        ShadowDialog.getLatestDialog().findViewById(R.id.vnowheSend).performClick();
        Intent image = shadowOf(reader).getNextStartedActivity();
        assertEquals(CalleScourge.class.getName(), image.getComponent().getClassName());
        assertEquals("Sample verse 2 of chapter 1 of Genesis", image.getStringExtra("v_text"));
        assertEquals(2, image.getIntExtra("v_number", 0));
        assertEquals(1, image.getIntExtra("c_number", 0));

        list.performItemClick(rowView(reader, 1), 1, list.getAdapter().getItemId(1));
        // othrewHeritag opens the note editor, titled with the verse's reference.
        ShadowDialog.getLatestDialog().findViewById(R.id.othrewHeritag).performClick();
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        assertEquals("Genesis 1:2", shadowOf(note).getTitle().toString());
    }

    @Test
    public void theVerseMenuSharesCopiesFavouritesNotesAndMarks() throws Exception {
        database.saveNote(10, 1, 1, "A note");
        VersesActivity reader = open(tapChapter(1, "Genesis", 1));

        // The share item and the face item both start a chooser that wraps a send intent with the
        // verse text.
        verseMenu(reader, 0, R.id.share);
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Sample verse 1 of chapter 1 of Genesis"));
        verseMenu(reader, 0, R.id.face);
        Intent facebook = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).contains("Sample verse 1 of chapter 1 of Genesis"));
        verseMenu(reader, 0, R.id.copy);
        assertTrue(clipboard().contains("Sample verse 1 of chapter 1 of Genesis"));
        verseMenu(reader, 0, R.id.copycom);
        assertEquals("Sample commentary on Genesis 1:1", clipboard());
        // The item with id 7777 puts the saved note on the clipboard.
        verseMenu(reader, 0, 7777);
        assertEquals("A note", clipboard());
        verseMenu(reader, 0, R.id.share_as_img);
        Intent image = shadowOf(reader).getNextStartedActivity();
        assertEquals(CalleScourge.class.getName(), image.getComponent().getClassName());
        assertEquals("Sample verse 1 of chapter 1 of Genesis", image.getStringExtra("v_text"));
        assertEquals("Genesis", image.getStringExtra("b_name"));

        // fav toggles. The first pick shows gremovFurnish and relabels item 2 to kpointHurried;
        // the second shows tdeopSurel and the label goes back to "Add to favorites".
        verseMenu(reader, 0, R.id.fav);
        assertEquals(reader.getString(R.string.gremovFurnish), ShadowToast.getTextOfLatestToast());
        AlertDialog menu = verseMenuOf(reader, 0);
        assertEquals(reader.getString(R.string.kpointHurried), menu.getListView().getAdapter().getItem(2).toString());
        menu.dismiss();
        verseMenu(reader, 0, R.id.fav);
        assertEquals(reader.getString(R.string.tdeopSurel), ShadowToast.getTextOfLatestToast());
        menu = verseMenuOf(reader, 0);
        assertEquals("Add to favorites", menu.getListView().getAdapter().getItem(2).toString());
        menu.dismiss();

        // The note item opens the editor titled with the verse's reference.
        verseMenu(reader, 0, R.id.note);
        assertEquals("Genesis 1:1", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // The mark item opens the colour choices; green colours row 0 SoftGreen after the reload.
        verseMenu(reader, 0, R.id.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        int green = ContextCompat.getColor(reader, R.color.SoftGreen);
        TestSupport.idleUntil(() -> ((ColorDrawable) rowView(reader, 0).getBackground()).getColor() == green && TestSupport.loaded(reader));
    }

    @Test
    public void copyCommentaryAndCopyNoteAreOfferedOnlyForVersesThatHaveThem() throws Exception {
        // Verse 1 has commentary and a note, and verse 2 has neither. With no extra package
        // installed in this test, the whats item is missing as well.
        database.saveNote(10, 1, 1, "A note");
        VersesActivity reader = open(tapChapter(1, "Genesis", 1));
        AlertDialog first = verseMenuOf(reader, 0);
        assertTrue(hasItem(first, R.id.copycom));
        assertTrue(hasItem(first, 7777));
        first.dismiss();
        AlertDialog second = verseMenuOf(reader, 1);
        assertFalse(hasItem(second, R.id.copycom));
        assertFalse(hasItem(second, 7777));
        assertFalse(hasItem(second, R.id.whats));
    }

    @Test
    public void whatsAppIsOfferedWhenInstalledAndGetsTheVerse() throws Exception {
        // Adding a package entry with this name to the package manager makes the whats item
        // appear.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(TestSupport.context().getPackageManager()).installPackage(whatsApp);
        VersesActivity reader = open(tapChapter(1, "Genesis", 1));
        verseMenu(reader, 0, R.id.whats);
        Intent send = shadowOf(reader).getNextStartedActivity();
        // The send intent names that package directly, with the verse in EXTRA_TEXT.
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Sample verse 1 of chapter 1 of Genesis"));
    }

    @Test
    public void listenReadsTheChapterAndTheSoundIconStopsIt() throws Exception {
        ActivityController<VersesActivity> controller = openControlled(tapChapter(1, "Genesis", 1));
        VersesActivity reader = controller.get();
        // The first sound click builds the engine. After init, the spoken list starts with the
        // title, includes the heading, ends with verse 5, and the engine counts as speaking.
        reader.findViewById(R.id.sound).performClick();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        EngineTextToSpeech tts = Shadow.extract(engine);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        assertEquals("Genesis 1", tts.getSpokenTextList().get(0));
        assertTrue(tts.getSpokenTextList().contains("Sample heading for Genesis 1:1"));
        assertEquals("Sample verse 5 of chapter 1 of Genesis", tts.getLastSpokenText());
        assertTrue(engine.isSpeaking());

        // A second click stops reading; listen from the options menu starts it again; destroying
        // the screen through the controller shuts the engine down.
        reader.findViewById(R.id.sound).performClick();
        assertTrue(tts.isStopped());
        optionsMenu(reader).performIdentifierAction(R.id.listen, 0);
        assertFalse(tts.isStopped());
        controller.pause().stop().destroy();
        assertTrue(tts.isShutdown());
    }

    @Test
    public void listenFromTheVerseMenuReadsThatVerse() throws Exception {
        ActivityController<VersesActivity> controller = openControlled(tapChapter(1, "Genesis", 1));
        // Listening from the menu of position 2 speaks only verse 3, opened with "Genesis 1 3".
        verseMenu(controller.get(), 2, R.id.listen);
        EngineTextToSpeech tts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Genesis 1 3", tts.getSpokenTextList().get(0));
        assertEquals("Sample verse 3 of chapter 1 of Genesis", tts.getLastSpokenText());
        controller.pause().stop().destroy();
    }

    @Test
    public void readingStoppedAfterTheFirstVerseGoesOnFromTheSecond() throws Exception {
        ActivityController<VersesActivity> controller = openControlled(tapChapter(1, "Genesis", 1));
        View sound = controller.get().findViewById(R.id.sound);
        sound.performClick();
        EngineTextToSpeech tts = readyEngine();
        // Once the first verse's four utterances are reported done, a stop and a restart resume
        // with verse 2. The first entry spoken after the restart is verse 2's text.
        firstVerseDone(tts);
        sound.performClick();
        int spoken = tts.getSpokenTextList().size();
        sound.performClick();
        assertEquals("Sample verse 2 of chapter 1 of Genesis", tts.getSpokenTextList().get(spoken));
        controller.pause().stop().destroy();
    }

    @Test
    public void listenAfterTheExitDialogIsCancelledBuildsANewEngine() throws Exception {
        ActivityController<VersesActivity> controller = openControlled(tapChapter(1, "Genesis", 1));
        VersesActivity reader = controller.get();
        reader.findViewById(R.id.sound).performClick();
        EngineTextToSpeech first = readyEngine();
        // With the count at 9, this back press is the tenth and shows the exit dialog. Cancelling
        // the dialog and listening again yields a different engine from the first.
        AppState.backPressCount = 9;
        reader.onBackPressed();
        ShadowDialog.getLatestDialog().cancel();
        reader.findViewById(R.id.sound).performClick();
        assertNotSame(first, Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance()));
        controller.pause().stop().destroy();
    }

    @Test
    public void theTextSizeDialogStoresTheSizeAndTheReopenedChapterAppliesIt() throws Exception {
        VersesActivity reader = open(tapChapter(1, "Genesis", 1));
        // Picking item 3 stores fontSize 3, finishes the reader and starts chapter 1 again.
        reader.findViewById(R.id.text).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);

        assertEquals(3, prefs().getInt("fontSize", 0));
        assertTrue(reader.isFinishing());
        Intent reopened = shadowOf(reader).getNextStartedActivity();
        assertEquals(1, reopened.getIntExtra("Chap", 0));
        VersesActivity resized = open(reopened);
        // The reopened reader runs with a font scale of 1.3 for size 3.
        assertEquals(1.3f, resized.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void theMenuOpensTheOtherScreens() throws Exception {
        VersesActivity reader = open(tapChapter(1, "Genesis", 1));
        // The two arrays pair by index: each menu item must start the screen at the same index.
        int[] items = {R.id.init, R.id.favorites, R.id.notes, R.id.highlighted, R.id.menu_settings, R.id.menu_ads};
        Class<?>[] screens = {HomeActivity.class, FavoritesActivity.class, NotesActivity.class, HighlightedActivity.class, BriersAstray.class, SubscriptionActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(reader).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        }
        // The home icon also starts HomeActivity.
        reader.findViewById(R.id.home).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nightModeIsSwitchedAndSaved() throws Exception {
        VersesActivity reader = open(tapChapter(1, "Genesis", 1));
        // The screen is recreated by the switch; the test stops before the looper runs that.
        optionsMenu(reader).performIdentifierAction(R.id.menu_night, 0);
        // The switch sets AppCompatDelegate's default night mode to YES and saves modType as 2.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(2, prefs().getInt("modType", 1));
    }

    @Test
    public void theTenthBackShowsTheExitDialog() throws Exception {
        VersesActivity reader = open(tapChapter(1, "Genesis", 1));
        // With the count at 8, the back press only finishes the screen. On the next screen the
        // press is the tenth, which keeps it open and shows the exit dialog. The dialog's no view
        // finishes the screen and resets the count to 0.
        AppState.backPressCount = 8;
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        VersesActivity next = open(tapChapter(1, "Genesis", 1));
        next.onBackPressed();
        assertFalse(next.isFinishing());
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.no).performClick();
        assertTrue(next.isFinishing());
        assertEquals(0, AppState.backPressCount);
    }
}
