/*
 * Manages one SQLite file that is copied from the app's assets on first run, then answers the
 * reader's queries for books, chapters, verses, notes, marks, flags and a rotating blessing pick.
 * getInstance hands out one shared object. initialize either marks the data ready at once or runs
 * DatabaseSetupTask, which copies the file or applies the one-time bless upgrade, then sets
 * AppState.databaseReady and caches the book count. Queries share the database field, which open
 * and release manage by a reference count; most query methods use it directly and expect an
 * earlier open. Preference flags such as isUpgraded record across launches which setup steps have
 * run.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import the.amplified.bible.free.AppState;
import the.amplified.bible.free.R;
import the.amplified.bible.free.meantaiug.AnalyticsTracker;
import the.amplified.bible.free.meantaiug.AppHelper;

/**
 * Extends SQLiteOpenHelper, but onCreate and onUpgrade are empty and the file is opened by path,
 * so the schema comes only from the asset file and from applyUpgrade.
 */
public class BibleDatabase extends SQLiteOpenHelper {
    private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;
    private Context context;
    private SharedPreferences prefs;
    private SQLiteDatabase database;
    /**
     * Counts open calls not yet matched by release; the handle is opened on the step from 0 to 1
     * and closed on the step from 1 to 0.
     */
    private AtomicInteger openCount = new AtomicInteger();
    /**
     * Mirrors the isUpgraded preference; applyUpgrade and getRandomBlessing read it again because
     * the background task may have changed the preference since construction.
     */
    private boolean upgraded;
    /**
     * Built once by getInstance, so the context passed on the first call is the one kept.
     */
    private static BibleDatabase instance;
    /**
     * Absolute path from getDatabasePath; every open in this class goes through this path rather
     * than through the helper's own database.
     */
    private final String databasePath;
    private final AppHelper helper = AppHelper.INSTANCE;

    public BibleDatabase(Context context) {
        // Version 1 is also written into the file by databaseExists, so the helper's version check
        // finds nothing to upgrade.
        super(context, "bible.db", null, 1);
        this.context = context;
        this.prefs = helper.getPreferences(context, "AnyoneConsum");
        this.upgraded = prefs.getBoolean("isUpgraded", false);
        // AppState.textKey is loaded here, falling back to "DEFAULT", and every helper.decode call
        // below uses it, so this object must be built before any text is decoded.
        AppState.textKey = prefs.getString("paztrjcniVain", "DEFAULT");
        File databaseFile = context.getDatabasePath("bible.db");
        databasePath = String.valueOf(databaseFile);
    }

    /**
     * synchronized so that two threads calling at once cannot each build an instance.
     */
    public static synchronized BibleDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BibleDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The fast path needs both a file that opens read-write and isUpgraded already true at
     * construction; it sets the same two ready flags as the task but does not fill the bookTotal
     * cache.
     */
    public void initialize() {
        boolean exists = databaseExists();
        if (exists && upgraded) {
            prefs.edit().putBoolean("qchoosDespi", true).apply();
            AppState.databaseReady = true;
        } else {
            // AsyncTask runs doInBackground off the main thread and then onPostExecute on the main
            // thread.
            new DatabaseSetupTask(this).execute();
        }
    }

    private class DatabaseSetupTask extends AsyncTask<Void, Void, Void> {
        DatabaseSetupTask(BibleDatabase databaseHelper) {
            new WeakReference<>(databaseHelper);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A freshly copied file sets isUpgraded straight away, so applyUpgrade only runs for a
            // file that was present before that flag was set.
            if (!databaseExists()) {
                copyDatabaseFromAssets();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } else {
                // applyUpgrade checks isUpgraded again itself, so an existing file whose flag is
                // already true is left as it is.
                applyUpgrade();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            prefs.edit().putBoolean("qchoosDespi", true).apply();
            AppState.databaseReady = true;
            // A bookTotal of 0 means the count is not cached yet. The open and release pair keeps
            // openCount balanced, and if the database cannot be opened, getBookCount returns 0 and
            // the cache stays empty.
            if (prefs.getInt("bookTotal", 0) == 0) {
                open();
                int bookCount = getBookCount();
                prefs.edit().putInt("bookTotal", bookCount).apply();
                release("mnearlHunte");
            }
        }
    }

    /**
     * Returns true when the file exists, is not a directory and opens read-write without an
     * SQLiteException. Opening it also writes the locale, locking mode and user version into the
     * file before it is closed again.
     */
    private boolean databaseExists() {
        SQLiteDatabase checkDB = null;
        try {
            File dbFile = new File(databasePath);
            if (!dbFile.exists() || dbFile.isDirectory()) return false;
            checkDB = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
            checkDB.setLocale(Locale.getDefault());
            checkDB.setLockingEnabled(true);
            // Matches the version given to super, so the helper would call neither onCreate nor
            // onUpgrade for this file.
            checkDB.setVersion(1);
        } catch (SQLiteException e) {
            logger.logEvent(context, "DB Helper", "Db exists?", "Error: " + e.toString());
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Streams the asset into the database path in 1 KB chunks, replacing any file already there;
     * an IOException is logged and then rethrown as an Error, which ends the background task.
     */
    private void copyDatabaseFromAssets() {
        try {
            InputStream assetStream = context.getAssets().open("bible.db");
            // On a fresh install the databases directory may not exist yet, and FileOutputStream
            // cannot create it.
            new File(databasePath).getParentFile().mkdirs();
            OutputStream dbOut = new FileOutputStream(databasePath);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the asset, so the test against 0 ends the loop.
            while ((length = assetStream.read(buffer)) > 0) {
                dbOut.write(buffer, 0, length);
            }
            dbOut.flush();
            dbOut.close();
            assetStream.close();
        } catch (IOException e) {
            logger.logEvent(context, "DB Helper", "Copy db file", "Error: " + e.toString());
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

    /**
     * Runs only while isUpgraded is false. It creates the bless table and runs bless.sql inside
     * one transaction, so each line of that asset must hold exactly one complete statement, since
     * execSQL runs a single statement.
     */
    private void applyUpgrade() {
        upgraded = prefs.getBoolean("isUpgraded", false);
        if (!upgraded) {
            try {
                open();
                // The non-exclusive form lets readers continue under WAL while the lines run, and
                // one transaction avoids a separate commit for every line.
                database.beginTransactionNonExclusive();
                database.execSQL("CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");
                String bless = readStream(context.getResources().getAssets().open("bless.sql"));
                Scanner scanner = new Scanner(bless);
                while(scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    database.execSQL(line);
                }
                scanner.close();
            } catch (IOException e) {
                logger.logEvent(context, "DB Helper", "Add update", "Error: " + e.toString());
                e.printStackTrace();
            } finally {
                database.setTransactionSuccessful();
                database.endTransaction();
                release("ywithiConceal");
                prefs.edit().putBoolean("isUpgraded", true).apply();
            }
        }
    }

    /**
     * Reads the whole stream as UTF-8 text in chunks of 2048 characters and returns it as one
     * string; the stream is closed even when reading throws.
     */
    private static String readStream(InputStream stream) throws IOException {
        final int bufferSize = 1024 * 2;
        Reader in = null;
        Writer out = new StringWriter();
        char[] buffer = new char[bufferSize];
        int read;
        try {
            in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            stream.close();
        }
        return out.toString();
    }

    // Reference-counted: only the first caller actually opens the database
    public void open() {
        // Only the change from 0 to 1 opens the file. Every open must be matched by one release,
        // or the handle is never closed.
        if (openCount.incrementAndGet() == 1) {
            try {
                // A failed open is only logged: openCount stays raised and database keeps its
                // previous value, which may be null or a closed handle, so a matching release is
                // still required.
                database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
                // Write-ahead logging lets reads run while another connection writes, as
                // applyUpgrade does in its transaction.
                database.execSQL("PRAGMA journal_mode=WAL;");
            } catch (SQLiteException e) {
                logger.logEvent(context, "DB Helper", "Open db", "Error: " + e.toString());
            }
        }
    }

    // Closes the database once the last holder releases it
    public void release(String tag) {
        // The tag argument is not used. After closing, database still holds the closed handle, so
        // callers test isOpen, as getBooksInRange does.
        if (openCount.decrementAndGet() == 0) {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * BETWEEN includes both ends, so 1 and 5 return books 1 to 5. The method opens the database
     * when needed and returns null if it still cannot; a returned cursor sits on its first row.
     */
    public Cursor getBooksInRange(int startId, int endId) {
        String[] columns = new String[]{"_id", "nombre"};
        Cursor res = null;
        if (database == null || !database.isOpen()) {
            open();
        }
        if (database != null && database.isOpen()) {
            res = database.query("libros", columns, "_id BETWEEN " + startId + " AND " + endId, null, null, null, null);
            if (res != null) res.moveToFirst();
        }
        return res;
    }

    public Cursor getChapters(int bookId) {
        String[] columns = new String[]{"_id", "capitulo"};
        String selection = "libro = " + bookId;
        // Grouping by capitulo gives one row per chapter of the book; the _id in each row comes
        // from one of that chapter's verses.
        Cursor res = database.query("versiculos", columns, selection, null, "capitulo", null, null, null);
        if (res != null) res.moveToFirst();
        return res;
    }

    /**
     * Copies the chapter's verses into a MatrixCursor with texto passed through helper.decode. The
     * result is never null, is not moved to its first row, and keeps the query's order since there
     * is no ORDER BY.
     */
    public Cursor getChapterVerses(int bookId, int chapter) {
        // This replaces the shared prefs field. getPreferences gives the same file for every name,
        // so later reads through prefs, such as isUpgraded in getRandomBlessing, are unchanged.
        prefs = helper.getPreferences(context, "wpalacHeaps");
        String htmlText;
        MatrixCursor newCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
        String[] columns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        String selection = "libro = " + bookId + " AND capitulo = " + chapter;
        Cursor oldCursor = database.query("versiculos", columns, selection, null, null, null, null);
        if (oldCursor != null) {
            oldCursor.moveToFirst();
            while (!oldCursor.isAfterLast()) {
                String verseText = oldCursor.getString(oldCursor.getColumnIndexOrThrow("texto"));
                htmlText = helper.decode(verseText, AppState.textKey);
                int id = oldCursor.getInt(oldCursor.getColumnIndexOrThrow("_id"));
                int number = oldCursor.getInt(oldCursor.getColumnIndexOrThrow("numero"));
                int chap = oldCursor.getInt(oldCursor.getColumnIndexOrThrow("capitulo"));
                int book = oldCursor.getInt(oldCursor.getColumnIndexOrThrow("libro"));
                int bis = oldCursor.getInt(oldCursor.getColumnIndexOrThrow("bis"));
                int mark = oldCursor.getInt(oldCursor.getColumnIndexOrThrow("mark"));
                newCursor.addRow(new Object[]{id, number, chap, book, htmlText, bis, mark});
                oldCursor.moveToNext();
            }
            oldCursor.close();
        }
        return newCursor;
    }

    public Cursor getVerse(int bookNumber, int chapter, int verse) {
        // bookNumber is first mapped to a libros _id through getBookId and that id is matched
        // against libro; an unknown book gives 0 and so no rows.
        int book = getBookId(bookNumber);
        String[] columns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        String selection = "libro = " + book + " AND capitulo = " + chapter + " AND numero = " + verse;
        Cursor res = database.query("versiculos", columns, selection, null, null, null, null);
        if (res != null) res.moveToFirst();
        return res;
    }

    /**
     * Returns only the verses of the chapter that contain highlight, with each match wrapped in
     * HTML colour tags. The verses come through getChapterVerses, so the search runs on decoded
     * text.
     */
    public Cursor searchVerses(int book, int chapter, String highlight) {
        // The mask drops the alpha byte: 0xFFFFEB3B becomes 0xFFEB3B, written as ffeb3b.
        final int highlightColor = ContextCompat.getColor(context, R.color.highlightText) & 0x00ffffff;
        final int highlightedTextBackground = ContextCompat.getColor(context, R.color.highlightBackground) & 0x00ffffff;
        String highlightedHex = Integer.toHexString(highlightColor);
        String highlightedTextBackgroundHex = Integer.toHexString(highlightedTextBackground);
        String htmlText;
        MatrixCursor newCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
        Cursor oldCursor = getChapterVerses(book, chapter);
        if (oldCursor != null) {
            oldCursor.moveToFirst();
            int counter = 0;
            while (!oldCursor.isAfterLast()) {
                String verseText = oldCursor.getString(oldCursor.getColumnIndexOrThrow("texto"));
                // highlight is matched case-insensitively as plain text, so characters such as '.'
                // or '(' in it match only themselves.
                String matchPattern = "(?i)" + Pattern.quote(highlight);
                // $0 puts back the matched text as it was found, so its original case is kept
                // inside the tags.
                String replaceWith = "<span style='background-color: #" + highlightedTextBackgroundHex + "'>" + "<font color='#" + highlightedHex + "'>" + "$0" + "</font>" + "</span>";
                htmlText = verseText.replaceAll(matchPattern, replaceWith);
                int id = oldCursor.getInt(oldCursor.getColumnIndexOrThrow("_id"));
                int number = oldCursor.getInt(oldCursor.getColumnIndexOrThrow("numero"));
                int chap = oldCursor.getInt(oldCursor.getColumnIndexOrThrow("capitulo"));
                int verseBook = oldCursor.getInt(oldCursor.getColumnIndexOrThrow("libro"));
                int bis = oldCursor.getInt(oldCursor.getColumnIndexOrThrow("bis"));
                int mark = oldCursor.getInt(oldCursor.getColumnIndexOrThrow("mark"));
                // A verse is kept only when the replacement changed it. An empty highlight matches
                // at every position, so every verse changes and all of them are returned.
                if (!htmlText.equals(verseText)) {
                    counter += 1;
                    newCursor.addRow(new Object[]{id, number, chap, verseBook, htmlText, bis, mark});
                }
                oldCursor.moveToNext();
            }
            // With no matches the returned cursor is already closed, so callers must not read from
            // it.
            if (counter == 0) {
                newCursor.close();
            }
        }
        return newCursor;
    }

    /**
     * Returns 0 when the verse has no note, which saveNote takes to mean that a new row must be
     * inserted.
     */
    public int getNoteId(int bookNumber, int chapter, int verse) {
        String query = "SELECT _id FROM notas WHERE book_number = " + bookNumber + " AND chapter = " + chapter + " AND verse = " + verse;
        Cursor cursor = database.rawQuery(query, null);
        int id = 0;
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * Keeps at most one note per book, chapter and verse: it updates the existing row or inserts a
     * new one, and each save sets the date afresh in the pattern yyyy-MM-dd HH:mm:ss.
     */
    public void saveNote(int bookNumber, int chapter, int verse, String noteText) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date today = new Date();
        int noteId = getNoteId(bookNumber, chapter, verse);
        boolean notExists = noteId == 0;
        ContentValues values = new ContentValues();
        values.put("book_number", bookNumber);
        values.put("chapter", chapter);
        values.put("verse", verse);
        values.put("text", noteText);
        values.put("date", dateFormat.format(today));
        if (notExists) {
            try {
                database.beginTransaction();
                database.insert("notas", null, values);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } else {
            try {
                database.beginTransaction();
                database.update("notas", values, "_id = " + noteId, null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * An id that matches no row deletes nothing and does not throw.
     */
    public void deleteNote(int id) {
        try {
            database.beginTransaction();
            database.delete("notas", "_id = " + id, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Joins each note, in note _id order, with its verse through getVerse. The verse text is
     * copied as stored, without decoding, and the row adds the note text and its bracketed date.
     */
    public Cursor getNotes() {
        MatrixCursor newCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark", "notas", "date"});
        String[] columns = new String[]{"_id", "book_number", "chapter", "verse", "text", "date"};
        Cursor oldCursor = database.query("notas", columns, null, null, null, null, "_id");
        Cursor subCursor = null;
        if (oldCursor != null) {
            oldCursor.moveToFirst();
            while (!oldCursor.isAfterLast()) {
                int bookNumber = oldCursor.getInt(oldCursor.getColumnIndexOrThrow("book_number"));
                int chapter = oldCursor.getInt(oldCursor.getColumnIndexOrThrow("chapter"));
                int verse = oldCursor.getInt(oldCursor.getColumnIndexOrThrow("verse"));
                // Only one verse cursor is held at a time; the previous one is closed before the
                // next lookup.
                if (subCursor != null) subCursor.close();
                subCursor = getVerse(bookNumber, chapter, verse);
                int id = subCursor.getInt(subCursor.getColumnIndexOrThrow("_id"));
                int number = subCursor.getInt(subCursor.getColumnIndexOrThrow("numero"));
                int chap = subCursor.getInt(subCursor.getColumnIndexOrThrow("capitulo"));
                int book = subCursor.getInt(subCursor.getColumnIndexOrThrow("libro"));
                String verseText = subCursor.getString(subCursor.getColumnIndexOrThrow("texto"));
                int bis = subCursor.getInt(subCursor.getColumnIndexOrThrow("bis"));
                int mark = subCursor.getInt(subCursor.getColumnIndexOrThrow("mark"));
                String noteText = oldCursor.getString(oldCursor.getColumnIndexOrThrow("text"));
                String time = oldCursor.getString(oldCursor.getColumnIndexOrThrow("date"));
                time = helper.formatDate(time);
                // Whatever helper.formatDate returns is wrapped in brackets, so a value X is shown
                // as (X).
                time = "(" + time + ")";
                newCursor.addRow(new Object[]{id, number, chap, book, verseText, bis, mark, noteText, time});
                oldCursor.moveToNext();
            }
            oldCursor.close();
        }
        if (subCursor != null) subCursor.close();
        return newCursor;
    }

    /**
     * Returns the first verse of the first book and chapter, without the mark column and with
     * texto as stored.
     */
    public Cursor getFirstVerse() {
        String[] columns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis"};
        String selection = "libro = 1 AND capitulo = 1 AND numero = 1";
        Cursor res = database.query("versiculos", columns, selection, null, null, null, null);
        if (res != null) res.moveToFirst();
        return res;
    }

    /**
     * Only a bis value of exactly 1 counts as flagged, the same test isFlagged uses.
     */
    public Cursor getFlaggedVerses() {
        String[] columns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        String selection = "bis = 1";
        Cursor res = database.query("versiculos", columns, selection, null, null, null, null);
        if (res != null) res.moveToFirst();
        return res;
    }

    public Cursor getMarkedVerses() {
        String[] columns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        String selection = "mark != 0";
        Cursor res = database.query("versiculos", columns, selection, null, null, null, null);
        if (res != null) res.moveToFirst();
        return res;
    }

    /**
     * Like getFirstVerse, this returns no mark column, and texto is not decoded.
     */
    public Cursor getVerseById(int id) {
        String[] columns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis"};
        String selection = "_id = " + id;
        Cursor res = database.query("versiculos", columns, selection, null, null, null, null);
        if (res != null) res.moveToFirst();
        return res;
    }

    // Picks the least-sent blessing, bumps its counter, and retries while a verse was not found
    // and other rows of the same count are left
    public ArrayList<String> getRandomBlessing() {
        ArrayList<String> res = new ArrayList<>();
        upgraded = prefs.getBoolean("isUpgraded", false);
        if (upgraded && database != null) {
            boolean retry = false;
            Cursor verseCursor = null;
            // Sorting by sent and then by RANDOM() picks evenly among the rows with the lowest
            // count: with counts 2, 2 and 3, one of the two rows at 2 is chosen.
            Cursor cursor = database.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
            if (cursor != null && cursor.moveToFirst()) {
                // The column positions follow the bless CREATE TABLE order: id, book, chapter,
                // verse, sent.
                int bookNumber = cursor.getInt(1);
                int chapter = cursor.getInt(2);
                int verse = cursor.getInt(3);
                verseCursor = getVerse(bookNumber, chapter, verse);
                if (verseCursor != null && verseCursor.moveToFirst()) {
                    // The list holds five strings in this order: verse number, libro, chapter,
                    // decoded book name and decoded verse text.
                    String value = verseCursor.getString(verseCursor.getColumnIndexOrThrow("numero"));
                    res.add(value);
                    value = verseCursor.getString(verseCursor.getColumnIndexOrThrow("libro"));
                    res.add(value);
                    value = verseCursor.getString(verseCursor.getColumnIndexOrThrow("capitulo"));
                    res.add(value);
                    value = verseCursor.getString(verseCursor.getColumnIndexOrThrow("libro"));
                    String bookName = getBookName(Integer.parseInt(value));
                    bookName = helper.decode(bookName, AppState.textKey);
                    res.add(bookName);
                    value = verseCursor.getString(verseCursor.getColumnIndexOrThrow("texto"));
                    value = helper.decode(value, AppState.textKey);
                    res.add(value);
                    // Raising sent by one moves this row behind the others that are still at the
                    // lowest count.
                    int sent = cursor.getInt(4);
                    ContentValues values = new ContentValues();
                    values.put("sent", sent + 1);
                    String[] args = new String[] {String.valueOf(cursor.getInt(0))};
                    try {
                        database.beginTransaction();
                        database.update("bless", values, "id=?", args);
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                } else {
                    // A verse that is not found is moved behind too, so the next pick takes
                    // another row; an empty table picks nothing and is not retried.
                    database.execSQL("UPDATE bless SET sent = sent + 1 WHERE id = ?", new Object[]{cursor.getInt(0)});
                    // For example, a row picked at sent 0 is bumped to 1; if other rows are still
                    // at 0, the method picks again, otherwise the list is returned empty.
                    retry = DatabaseUtils.queryNumEntries(database, "bless", "sent = ?", new String[]{cursor.getString(4)}) > 0;
                }
            }
            if (verseCursor != null) verseCursor.close();
            if (cursor != null) cursor.close();
            // The recursive call replaces res, which is still empty on this path.
            if (retry) res = getRandomBlessing();
        }
        return res;
    }

    /**
     * Looks up by libros _id and returns the name as stored, without decoding, or null when no
     * book matches.
     */
    public String getBookName(int bookId) {
        String bookName = null;
        String query = "SELECT nombre FROM libros WHERE _id = " + bookId;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            bookName = cursor.getString(0);
        }
        if (cursor != null) cursor.close();
        return bookName;
    }

    /**
     * Matches on the starting chapter and verse only, uses the first row found, decodes it and
     * returns null when there is none.
     */
    public String getCommentary(int bookNumber, int chapter, int verse) {
        String commentary = null;
        String query = "SELECT text FROM comentarios WHERE book_number = " + bookNumber + " AND chapter_number_from = " + chapter + " AND verse_number_from = " + verse;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            commentary = cursor.getString(0);
            commentary = helper.decode(commentary, AppState.textKey);
        }
        if (cursor != null) cursor.close();
        return commentary;
    }

    public String getSubheading(int bookNumber, int chapter, int verse) {
        // Creates an empty cabezales table when the file lacks one, so the SELECT below finds no
        // rows instead of failing; on later calls it does nothing.
        database.execSQL("CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");
        String subheading = null;
        String query = "SELECT subheading FROM cabezales WHERE book_number = " + bookNumber + " AND chapter = " + chapter + " AND verse = " + verse;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            subheading = cursor.getString(0);
            subheading = helper.decode(subheading, AppState.textKey);
        }
        if (cursor != null) cursor.close();
        return subheading;
    }

    /**
     * Maps a libros _id to its book_number; getBookId does the reverse. Both return 0 when nothing
     * matches.
     */
    public int getBookNumber(int bookId) {
        String query = "SELECT book_number FROM libros WHERE _id = " + bookId;
        Cursor cursor = database.rawQuery(query, null);
        int bookNumber = 0;
        if (cursor != null && cursor.moveToFirst()) {
            bookNumber = cursor.getInt(0);
        }
        if (cursor != null) cursor.close();
        return bookNumber;
    }

    public int getBookId(int bookNumber) {
        String query = "SELECT _id FROM libros WHERE book_number = " + bookNumber;
        Cursor cursor = database.rawQuery(query, null);
        int bookId = 0;
        if (cursor != null && cursor.moveToFirst()) {
            bookId = cursor.getInt(0);
        }
        if (cursor != null) cursor.close();
        return bookId;
    }

    /**
     * The argument is matched against libro as given, without the getBookId mapping that getVerse
     * uses.
     */
    public int getChapterCount(int bookNumber) {
        String query = "SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + bookNumber;
        Cursor cursor = database.rawQuery(query, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) cursor.close();
        return count;
    }

    public String getBookNameByNumber(int bookNumber) {
        String bookName = null;
        String query = "SELECT nombre FROM libros WHERE book_number = " + bookNumber;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            bookName = cursor.getString(0);
        }
        if (cursor != null) cursor.close();
        return bookName;
    }

    /**
     * Returns 0 when the database field is null, which onPostExecute treats as a count not yet
     * cached.
     */
    public int getBookCount() {
        int count = 0;
        String query = "SELECT count(DISTINCT _id) FROM libros";
        if (database != null) {
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            if (cursor != null) cursor.close();
        }
        return count;
    }

    /**
     * The id is bound as a query argument. A missing verse counts as unmarked, and any non-zero
     * mark counts as marked.
     */
    public boolean isMarked(String id) {
        boolean marked = false;
        String[] columns = new String[]{"mark"};
        String selection = "_id = ?";
        String[] selectionArgs = new String[]{id};
        Cursor cursor = database.query("versiculos", columns, selection, selectionArgs, null, null, null);
        // Any non-zero mark counts as marked, as in getMarkedVerses.
        if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) != 0) {
            marked = true;
        }
        if (cursor != null) cursor.close();
        return marked;
    }

    /**
     * Stores the colour when the verse is unmarked and 0 otherwise, and returns the new state. A
     * colour of 0 returns true but leaves the verse unmarked.
     */
    public boolean toggleMark(String id, int color) {
        boolean marked;
        ContentValues values = new ContentValues();
        if (!isMarked(id)) {
            values.put("mark", color);
            marked = true;
        } else {
            values.put("mark", "0");
            marked = false;
        }
        try {
            database.beginTransaction();
            database.update("versiculos", values, "_id = ?", new String[]{id});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return marked;
    }

    /**
     * Reads bis as text, so only the value "1" counts as flagged.
     */
    public boolean isFlagged(String id) {
        boolean flagged = false;
        String[] columns = new String[]{"bis"};
        String selection = "_id = ?";
        String[] selectionArgs = new String[]{id};
        Cursor cursor = database.query("versiculos", columns, selection, selectionArgs, null, null, null);
        if (cursor != null && cursor.moveToFirst() && cursor.getString(0).equals("1")) {
            flagged = true;
        }
        if (cursor != null) cursor.close();
        return flagged;
    }

    /**
     * Flips bis between "1" and "0" inside a transaction and returns the new state.
     */
    public boolean toggleFlag(String id) {
        boolean flagged;
        ContentValues values = new ContentValues();
        if (!isFlagged(id)) {
            values.put("bis", "1");
            flagged = true;
        } else {
            values.put("bis", "0");
            flagged = false;
        }
        try {
            database.beginTransaction();
            database.update("versiculos", values, "_id = ?", new String[]{id});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return flagged;
    }

    /**
     * Joins text, date and _id with '|': a note "Amen" with id 7 gives "Amen|<date>|7". It returns
     * null when there is no note, and callers that split on '|' need note text without that
     * character.
     */
    public String getNoteText(int bookNumber, int chapter, int verse) {
        String text = null;
        String query = "SELECT _id,text,date FROM notas WHERE book_number = " + bookNumber + " AND chapter = " + chapter + " AND verse = " + verse;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            text = cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(0);
        }
        if (cursor != null) cursor.close();
        return text;
    }

    /**
     * Closes the shared handle whatever openCount holds, then lets the helper close its own
     * connection.
     */
    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }
}
