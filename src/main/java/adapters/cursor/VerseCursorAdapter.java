/*
 * Cursor adapter for verse rows. newView inflates a fixed row layout and tags it with a
 * VerseViewHolder, and text binding is left entirely to SimpleCursorAdapter's from/to column
 * mapping, so every id in the to array must exist in that layout. getItemId shields callers from
 * cursor errors by dropping the cursor and answering 0.
 */
package adapters.cursor;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import the.amplified.bible.free.R;

public class VerseCursorAdapter extends SimpleCursorAdapter {


    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
    }

    @Override
    public long getItemId(int position) {
        try {
            return super.getItemId(position);
        } catch (Exception e) {
            swapCursor(null);
        }
        return 0;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The layout passed to the constructor is not used here; rows always come from this one
        // layout.
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.firstb_mounta, parent, false);
        VerseViewHolder viewHolder = new VerseViewHolder(inflatedView);
        inflatedView.setTag(viewHolder);
        return inflatedView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    public static class VerseViewHolder {
        public final TextView primaryText;
        public final TextView verseNumber;
        public final TextView commentText;
        public final TextView noteText;
        public final TextView subheadingText;
        public final ImageView leftIcon;
        public final ImageView rightIcon;

        /**
         * Resolves each child view once per inflated row; any id absent from the layout leaves its
         * field null.
         */
        public VerseViewHolder(View view) {
            primaryText = view.findViewById(R.id.kkzcoqNvfuj);
            verseNumber = view.findViewById(R.id.gopeninPerceiv);
            commentText = view.findViewById(R.id.jbringFailed);
            noteText = view.findViewById(R.id.tweariedTurned);
            subheadingText = view.findViewById(R.id.prepaireFifty);
            leftIcon = view.findViewById(R.id.wconfirmDissolv);
            rightIcon = view.findViewById(R.id.mmeetinDrunk);
            LinearLayout holderLayout = view.findViewById(R.id.ver_holder);
        }
    }
}
