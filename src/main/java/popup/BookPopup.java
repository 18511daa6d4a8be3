/*
 * Builds a single-choice list of books from the database, checking the one whose id equals
 * bookNumber. On a pick it replaces the calling screen with a new instance of the same class,
 * carrying the chosen Book id and BookName. The database is opened, read and released before the
 * dialog appears, so the dialog holds no cursor. The dialog is kept in a field so release can
 * dismiss it.
 */
package popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;

import app.database.BibleDatabase;

import the.amplified.bible.free.AppState;
import the.amplified.bible.free.meantaiug.AppHelper;

/**
 * The popup behind the title of the chapter grid: a list of all books with the current one
 * checked. Choosing a book opens its chapter grid (extras Book, BookName) in place of this one.
 */
public class BookPopup {

    public static final BookPopup INSTANCE = new BookPopup();

    private AlertDialog dialog;

    private BookPopup() {
    }

    public void handle(final Context context, Integer bookNumber) {
        final ArrayList<Integer> bookIds = new ArrayList<>();
        final ArrayList<String> bookNames = new ArrayList<>();
        BibleDatabase db = BibleDatabase.getInstance(context);
        db.open();
        Cursor books = db.getBooksInRange(0, 100);
        int checked = -1;
        // Reads from the cursor's current row until it is past the last one; rows before that
        // position are not visited.
        while (!books.isAfterLast()) {
            int id = books.getInt(books.getColumnIndexOrThrow("_id"));
            if (id == bookNumber) {
                // checked is the list index, taken before the add: ids 5, 9, 12 with bookNumber 9
                // give 1, while no match leaves -1 and the list shows nothing checked.
                checked = bookIds.size();
            }
            bookIds.add(id);
            bookNames.add(AppHelper.INSTANCE.decode(books.getString(books.getColumnIndexOrThrow("nombre")), AppState.textKey));
            books.moveToNext();
        }
        books.close();
        db.release(BookPopup.class.getSimpleName());

        dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(bookNames.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        Intent intent = new Intent(context, context.getClass());
                        intent.putExtra("Book", (int) bookIds.get(which));
                        intent.putExtra("BookName", bookNames.get(which));
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }
                })
                .create();
        dialog.show();
    }

    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
