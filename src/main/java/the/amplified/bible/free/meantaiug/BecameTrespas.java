/*
 * A Preference with no added behaviour: its three constructors pass their arguments straight to
 * the androidx Preference constructors, including the one used for XML inflation.
 */
package the.amplified.bible.free.meantaiug;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class BecameTrespas extends Preference {
    public BecameTrespas(Context context) {
        super(context);
    }

    public BecameTrespas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BecameTrespas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
