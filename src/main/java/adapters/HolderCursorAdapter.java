package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * The chapter-number cell adapter of the chapter grids. Each cell is the given layout; the view
 * bound to the first "to" id shows the chapter number and is kept in the cell's ViewHolder tag,
 * where the grid's getView marks the last-read chapter.
 */
public class HolderCursorAdapter extends SimpleCursorAdapter {

    public HolderCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder(view, mTo[0]);
        view.setTag(holder);
        return view;
    }

    public static class ViewHolder {

        public final TextView textView;

        public ViewHolder(View view, int textViewId) {
            textView = view.findViewById(textViewId);
        }
    }
}
