/*
 * Cursor adapter for chapter rows. newView picks one of two row layouts from the layoutType given
 * at construction, inflates it and tags it with a ChapterViewHolder. bindView leaves filling the
 * row to SimpleCursorAdapter's from/to column mapping. Because rows are inflated here, the layout
 * passed to the constructor is not what rows are built from, so every id in the to array must
 * exist in whichever layout is chosen below.
 */
package adapters.cursor;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import the.amplified.bible.free.R;

public class ChapterCursorAdapter extends SimpleCursorAdapter {

    /**
     * Fixed at construction; only the value 2 selects the alternate layout in newView.
     */
    private final int layoutType;

    public ChapterCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int layoutType) {
        super(context, layout, c, from, to, flags);
        this.layoutType = layoutType;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Any other layoutType, such as 0 or 1, falls through to the second layout.
        int layoutRes = this.layoutType == 2 ? R.layout.discip_streets : R.layout.afraid_preac;
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        ChapterViewHolder holder = new ChapterViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    public static class ChapterViewHolder {

        public final TextView primaryText;
        public final TextView verseNumber;
        public final TextView commentText;
        public final TextView noteText;
        public final TextView chapterText;
        public final TextView bookText;

        public final ImageView leftIcon;
        public final ImageView rightIcon;

        /**
         * Looks up each child view once per inflated row, so binders can take them from the tag
         * instead of searching again. findViewById gives null for an id missing from the inflated
         * layout, so a field can be null with one of the two layouts.
         */
        public ChapterViewHolder(View view) {
            primaryText = view.findViewById(R.id.kkzcoqNvfuj);
            verseNumber = view.findViewById(R.id.ver_num);
            commentText = view.findViewById(R.id.jbringFailed);
            noteText = view.findViewById(R.id.tweariedTurned);
            chapterText = view.findViewById(R.id.ver_chap);
            bookText = view.findViewById(R.id.ver_book);
            leftIcon = view.findViewById(R.id.wconfirmDissolv);
            rightIcon = view.findViewById(R.id.mmeetinDrunk);
        }
    }
}
