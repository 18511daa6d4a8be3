package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The chapter picker of the chapter readers: lists chapters 1..chapterCount of the book and opens
 * the chosen one in the calling reader (extras Book, Chap, ChapQuant, BookName), storing it as the
 * book's last-read chapter ("last" + book name in "BiblePreferences").
 */
public class ChapterDialog {

    public static final ChapterDialog INSTANCE = new ChapterDialog();

    private AlertDialog dialog;

    private ChapterDialog() {
    }

    public void show(final Context context, final int book, final int chapterCount, final String bookName) {
        String[] chapters = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++) {
            chapters[i] = String.valueOf(i + 1);
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(bookName)
                .setItems(chapters, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        int chapter = which + 1;
                        SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
                        prefs.edit().putString("last" + bookName, String.valueOf(chapter)).apply();
                        Intent intent = new Intent(context, context.getClass());
                        intent.putExtra("Book", book);
                        intent.putExtra("Chap", chapter);
                        intent.putExtra("ChapQuant", chapterCount);
                        intent.putExtra("BookName", bookName);
                        context.startActivity(intent);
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
