package the.amplified.bible.free.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import adapters.cursor.ChapterCursorAdapter;
import app.database.BibleDatabase;
import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.TestSupport;

/**
 * Drives the verse lists the way a user does: from the menu of the screen that starts them, by the
 * row's menu icon, through the context menu, the colour sheet and the note editor.
 */
public final class Lists {

    private Lists() {
    }

    /** The _id of a verse, by book number, chapter and verse (the keys of notes and commentaries). */
    public static String verseId(BibleDatabase db, int bookNumber, int chapter, int verse) {
        Cursor c = db.getVerse(bookNumber, chapter, verse);
        String id = c.getString(c.getColumnIndexOrThrow("_id"));
        c.close();
        return id;
    }

    /** The colour code a verse is marked with ("0" when unmarked). */
    public static String mark(BibleDatabase db, String verseId) {
        Cursor c = db.getMarkedVerses();
        String mark = "0";
        for (boolean row = c.moveToFirst(); row; row = c.moveToNext()) {
            if (c.getString(c.getColumnIndexOrThrow("_id")).equals(verseId)) {
                mark = c.getString(c.getColumnIndexOrThrow("mark"));
            }
        }
        c.close();
        return mark;
    }

    public static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
    }

    /** Picks the options item and opens the screen it starts. */
    public static <T extends Activity> ActivityController<T> open(Activity from, int menuId, Class<T> screen) {
        Intent next = started(from, menuId);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    public static Intent started(Activity from, int menuId) {
        shadowOf(from).clickMenuItem(menuId);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits for the list's loader and lays the rows out. */
    public static ListView loaded(Activity activity, int listId) throws InterruptedException {
        ListView list = activity.findViewById(listId);
        TestSupport.idleUntil(() -> adapter(list).getCursor() != null);
        ShadowLooper.idleMainLooper();
        return list;
    }

    /** Waits until the restarted loader has delivered, and checks the list holds this many verses. */
    public static ListView reloaded(FragmentActivity activity, int listId, int count) throws InterruptedException {
        ListView list = activity.findViewById(listId);
        TestSupport.idleUntil(() -> TestSupport.loaded(activity));
        assertEquals(count, adapter(list).getCount());
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        return list;
    }

    public static CursorAdapter adapter(ListView list) {
        return (CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The row of the n-th verse (0 = first; the header sits above it). */
    public static View row(ListView list, int n) {
        return list.getChildAt(n + 1 - list.getFirstVisiblePosition());
    }

    public static ChapterCursorAdapter.ChapterViewHolder holder(ListView list, int n) {
        return (ChapterCursorAdapter.ChapterViewHolder) row(list, n).getTag();
    }

    /** The row shows Matthew 1:2: book, chapter, verse number and text. */
    public static void assertMatthew12(ChapterCursorAdapter.ChapterViewHolder row) {
        assertEquals("Matthew", row.bookText.getText().toString());
        assertEquals("1:", row.chapterText.getText().toString());
        assertEquals("2", row.verseNumber.getText().toString());
        assertEquals("Sample verse 2 of chapter 1 of Matthew", row.primaryText.getText().toString());
    }

    /** Taps the row's menu icon and returns the titles of the context menu's visible items. */
    public static List<String> contextMenu(ListView list, int n) {
        AlertDialog menu = openMenu(list, n);
        List<String> titles = new ArrayList<>();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(String.valueOf(((MenuItem) items.getItem(i)).getTitle()));
        }
        menu.dismiss();
        return titles;
    }

    /** Taps the row's menu icon and picks the context menu item. */
    public static void pick(ListView list, int n, int itemId) {
        AlertDialog menu = openMenu(list, n);
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("the context menu shows no item " + itemId);
    }

    private static AlertDialog openMenu(ListView list, int n) {
        holder(list, n).leftIcon.performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the colour sheet that is showing. */
    public static void sheet(int buttonId) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text of the note editor that is showing. */
    public static String editorText() {
        return ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getText().toString();
    }

    /**
     * Writes the text into the note editor that is showing and presses OK; returns what the editor
     * starts (null if nothing).
     */
    public static Intent writeNote(Activity screen, String text) {
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(editor).getView()).setText(text);
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(screen).getNextStartedActivity();
    }

    public static String clipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The text handed to a share chooser. */
    public static String shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    public static void installWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(TestSupport.context().getPackageManager()).installPackage(whatsApp);
    }

    /** The screen's options menu as the screen builds it. */
    public static Menu optionsMenu(Activity screen) {
        Menu menu = new PopupMenu(screen, screen.findViewById(android.R.id.content)).getMenu();
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * Picks each options item and tells what it opens: the screen (without the app's package),
     * the web section it asks for, or the address of a feedback mail.
     */
    public static List<String> menuTargets(Activity screen, int... menuIds) {
        List<String> targets = new ArrayList<>();
        for (int id : menuIds) {
            Intent next = started(screen, id);
            if (Intent.ACTION_CHOOSER.equals(next.getAction())) {
                Intent mail = next.getParcelableExtra(Intent.EXTRA_INTENT);
                targets.add("mail " + mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            } else {
                String name = next.getComponent().getClassName().replace("the.amplified.bible.free.", "");
                targets.add(next.hasExtra("whoUrl") ? name + " " + next.getStringExtra("whoUrl") : name);
            }
        }
        return targets;
    }
}
