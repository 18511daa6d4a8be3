/*
 * Read-only content provider over BibleDatabase. The constructor maps each path under the app's
 * authority to a numeric code. query() opens the database and returns a cursor from the matching
 * database method, while delete and update return 0 and insert and getType return null. query()
 * also refreshes the shared oldTestamentBookCount from a string resource on every call.
 */
package the.amplified.bible.free.meantaiug;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.database.BibleDatabase;

import the.amplified.bible.free.BibleApplication;
import the.amplified.bible.free.R;

public class HimselfFpuwg extends ContentProvider {

    /**
     * Public copies of the paths registered in the constructor, for callers that build queries
     * against this provider.
     */
    public final Uri booksUri = Uri.parse("content://the.amplified.bible.free/books");
    public final Uri chapsUri = Uri.parse("content://the.amplified.bible.free/chaps");
    public final Uri versUri = Uri.parse("content://the.amplified.bible.free/vers");
    public final Uri favsUri = Uri.parse("content://the.amplified.bible.free/favs");
    public final Uri notsUri = Uri.parse("content://the.amplified.bible.free/nots");
    public final Uri highUri = Uri.parse("content://the.amplified.bible.free/high");
    public final Uri booksOldUri = Uri.parse("content://the.amplified.bible.free/books_old");
    public final Uri booksNewUri = Uri.parse("content://the.amplified.bible.free/books_new");
    /**
     * Static and rewritten by each query, so every instance and caller sees the value read most
     * recently.
     */
    public static int oldTestamentBookCount;
    /**
     * Set only by getInstance(); it is a different object from any instance the system creates for
     * the provider.
     */
    private static HimselfFpuwg instance;
    private final UriMatcher uriMatcher;
    BibleDatabase db;

    public HimselfFpuwg() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("the.amplified.bible.free", "books", 1);
        uriMatcher.addURI("the.amplified.bible.free", "chaps", 2);
        uriMatcher.addURI("the.amplified.bible.free", "vers", 3);
        uriMatcher.addURI("the.amplified.bible.free", "favs", 4);
        uriMatcher.addURI("the.amplified.bible.free", "nots", 5);
        // Codes are not in path order: "high" is 8 while "books_old" and "books_new" are 6 and 7.
        // The switch in query() relies on these numbers.
        uriMatcher.addURI("the.amplified.bible.free", "high", 8);
        uriMatcher.addURI("the.amplified.bible.free", "books_old", 6);
        uriMatcher.addURI("the.amplified.bible.free", "books_new", 7);
    }

    /**
     * Synchronized so two threads cannot both see null and create two objects; later calls return
     * the same one.
     */
    public static synchronized HimselfFpuwg getInstance() {
        if (instance == null) {
            instance = new HimselfFpuwg();
        }
        return instance;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Only the database handle is taken here; it is opened on each query.
        db = BibleDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // An unregistered path gives UriMatcher.NO_MATCH, which hits no case, so query() returns
        // null after still opening the database.
        int uriType = uriMatcher.match(uri);
        // Integer.parseInt throws NumberFormatException if the resource text is not a whole
        // number, before any query runs.
        oldTestamentBookCount = Integer.parseInt(BibleApplication.getAppContext().getString(R.string.ybereavJosephs));

        db.open();

        switch (uriType) {
            case 1:
                // Codes 6 and 7 split books at oldTestamentBookCount: 0..oldTestamentBookCount and
                // oldTestamentBookCount+1..100, so no book falls in both ranges.
                cursor = db.getBooksInRange(0, 100);
                break;
            case 2:
                // The number passed to getChapters comes from sortOrder, parsed as an int; a null
                // or non-numeric value throws NumberFormatException.
                cursor = db.getChapters(Integer.parseInt(sortOrder));
                break;
            case 3:
                // Two numbers are read here: sortOrder gives the first argument and selection the
                // second.
                cursor = db.getChapterVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
                break;
            case 4:
                cursor = db.getFlaggedVerses();
                break;
            case 5:
                cursor = db.getNotes();
                break;
            case 6:
                // With a count of 10, code 6 requests books 0..10 and code 7 requests 11..100.
                cursor = db.getBooksInRange(0, oldTestamentBookCount);
                break;
            case 7:
                cursor = db.getBooksInRange(oldTestamentBookCount + 1, 100);
                break;
            case 8:
                cursor = db.getMarkedVerses();
                break;
        }
        return cursor;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
