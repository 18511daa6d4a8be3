package database;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Movement method of the commentary text: makes the links in its HTML clickable.
 */
public class TextLinkMovement extends LinkMovementMethod {

    private static TextLinkMovement instance;

    public static MovementMethod create() {
        if (instance == null) {
            instance = new TextLinkMovement();
        }
        return instance;
    }
}
