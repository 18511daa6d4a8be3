/*
 * Cursor adapter for result rows whose text column is stored encoded. SimpleCursorAdapter's
 * bindView first writes the raw column value into the row, then this adapter reads it back and
 * replaces it with the decoded form. newView inflates a fixed row layout and stores the
 * ResultViewHolder tag that bindView depends on.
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

import the.amplified.bible.free.AppState;
import the.amplified.bible.free.R;
import the.amplified.bible.free.meantaiug.AppHelper;

public class ResultCursorAdapter extends SimpleCursorAdapter {

    public ResultCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // The cast assumes the view came from newView below; a row view inflated elsewhere carries
        // no ResultViewHolder tag.
        ResultViewHolder holder = (ResultViewHolder) view.getTag();
        // Must follow super.bindView, since it decodes the text that call just set; running it
        // first would decode stale text left in a recycled row.
        holder.textView.setText(AppHelper.INSTANCE.decode(holder.textView.getText().toString(), AppState.textKey));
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
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.whoeve_jerusal, parent, false);
        ResultViewHolder viewHolder = new ResultViewHolder(inflatedView);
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

    public static class ResultViewHolder {
        public final TextView textView;

        public ResultViewHolder(View view) {
            textView = view.findViewById(R.id.fexhortYgwcb);
            ImageView iconView = view.findViewById(R.id.teuphrFought);
        }
    }
}
