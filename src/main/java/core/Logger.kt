package core

import android.util.Log

class Logger {
    /** Level 1 is an error; any other level logs verbosely. The message is built only here. */
    fun log(level: Int = 5, throwable: Throwable? = null, message: () -> String) {
        if (level == 1) Log.e(TAG, message(), throwable) else Log.v(TAG, message(), throwable)
    }

    private companion object {
        const val TAG = "InApp"
    }
}
