package notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import app.database.BibleDatabase;

import the.amplified.bible.free.AppState;
import the.amplified.bible.free.meantaiug.AppHelper;

/**
 * The verse-note editor every screen opens. It shows the note of one verse (versiculos._id) in an
 * editable field. OK saves the text as the verse's note (one note per verse); OK with an empty
 * field deletes the existing note. After a save or a delete the calling screen (the Activity passed
 * as context) is delivered again (single top) with its extras and the int extra "From": 1 after a
 * save, 2 after a delete, so it reloads and shows its message.
 */
public class NoteManager {

    public static final NoteManager INSTANCE = new NoteManager();

    private AlertDialog dialog;

    private NoteManager() {
    }

    /**
     * @param origin the calling screen: 0 chapter reader, 1 favourites, 2 notes, 3 marked verses.
     */
    public void show(final Context context, int verseId, int origin) {
        final BibleDatabase db = BibleDatabase.getInstance(context);
        db.open();
        Cursor verse = db.getVerseById(verseId);
        final int bookId = verse.getInt(verse.getColumnIndexOrThrow("libro"));
        final int chapter = verse.getInt(verse.getColumnIndexOrThrow("capitulo"));
        final int verseNumber = verse.getInt(verse.getColumnIndexOrThrow("numero"));
        verse.close();
        final int bookNumber = db.getBookNumber(bookId);
        String bookName = AppHelper.INSTANCE.decode(db.getBookName(bookId), AppState.textKey);

        // The stored note comes back as "text|date|id"; the date and id are cut off the end.
        String note = db.getNoteText(bookNumber, chapter, verseNumber);
        final boolean hasNote = note != null;
        if (hasNote) {
            note = note.substring(0, note.lastIndexOf('|', note.lastIndexOf('|') - 1));
        }

        final EditText noteField = new EditText(context);
        noteField.setText(note);

        dialog = new AlertDialog.Builder(context)
                .setTitle(bookName + " " + chapter + ":" + verseNumber)
                .setView(noteField)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String text = noteField.getText().toString().trim();
                        int from = 0;
                        if (!text.isEmpty()) {
                            db.saveNote(bookNumber, chapter, verseNumber, text);
                            from = 1;
                        } else if (hasNote) {
                            db.deleteNote(db.getNoteId(bookNumber, chapter, verseNumber));
                            from = 2;
                        }
                        if (from != 0) {
                            // The screen keeps its own extras: it takes this intent as its own.
                            Intent intent = new Intent(context, context.getClass());
                            intent.putExtras(((Activity) context).getIntent());
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("From", from);
                            context.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        db.release(NoteManager.class.getSimpleName());
                    }
                })
                .create();
        dialog.show();
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
