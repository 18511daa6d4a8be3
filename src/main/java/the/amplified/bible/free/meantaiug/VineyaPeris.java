package the.amplified.bible.free.meantaiug;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The verse text view of the share-image screen (CalleScourge). It is a plain TextView: the screen
 * sets its text, size, animation and click listener itself.
 */
public class VineyaPeris extends TextView {

    public VineyaPeris(Context context) {
        super(context);
    }

    public VineyaPeris(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
