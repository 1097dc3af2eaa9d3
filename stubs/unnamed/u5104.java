package unnamed;

import android.app.Activity;

/**
 * Stand-in for an unknown outside hook that the activity calls first in onCreate.
 * Nothing is known of it, so it does nothing.
 */
public class u5104 {
    public static void 三(Activity activity) {
    }
}
