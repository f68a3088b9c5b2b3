/*
 * Static forwarders to android.util.Log; String.valueOf turns a null message into the text null
 * before it is logged.
 */
package logging;

import android.util.Log;

/**
 * The app's log: debug and error lines go to android.util.Log under the given tag.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void debug(String tag, String msg) {
        // Callers may pass a missing value; Log itself refuses a null message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
