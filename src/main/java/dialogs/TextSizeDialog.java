package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import the.amplified.bible.free.meantaiug.AppHelper;

/**
 * The text-size picker. The chosen size is stored as the "fontSize" int in "BiblePreferences"
 * (every screen scales its text by "1." + fontSize). The calling screen is then opened again with
 * the position it passed (its Book, Chap, Ver, ChapQuant, BookName and Daily extras), so it reads
 * the new size, and the old one is finished.
 */
public class TextSizeDialog {

    public static final TextSizeDialog INSTANCE = new TextSizeDialog();

    private static final int SIZE_COUNT = 6;

    private AlertDialog dialog;

    private TextSizeDialog() {
    }

    public void show(final Context context, final int verse, final int book, final int chapter, final int chapterCount, final String bookName, final int daily) {
        final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        String[] labels = new String[SIZE_COUNT];
        for (int i = 0; i < SIZE_COUNT; i++) {
            labels[i] = (100 + i * 10) + "%";
        }
        dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, prefs.getInt("fontSize", 0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        prefs.edit().putInt("fontSize", which).apply();
                        d.dismiss();
                        AppHelper.INSTANCE.openChapter(context, new Intent(context, context.getClass()), bookName, chapter, book, verse, chapterCount, daily);
                        ((Activity) context).finish();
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
