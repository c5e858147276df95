/* Colours of the text avatars: TEXT for a name drawn on white, BACKGROUND lightened into the initials background. */
package bridge;

import android.graphics.Color;

public final class AvatarColors {
    public static final int TEXT = Color.DKGRAY;
    public static final int BACKGROUND = Color.GRAY;

    private AvatarColors() {
    }
}
