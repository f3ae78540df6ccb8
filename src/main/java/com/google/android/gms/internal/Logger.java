/*
 * Builds each message once, with the joined prefixes in front, and passes it to android.util.Log
 * at debug, warn or error level.
 */
package com.google.android.gms.internal;

import android.util.Log;

/** Logs to android.util.Log under one tag, each message after the prefixes. */
public final class Logger {
    private final String tag;
    private final String prefix;

    public Logger(String tag, String[] prefixes) {
        this.tag = tag;
        prefix = String.join("", prefixes);
    }

    private String format(String format, Object... args) {
        // With no arguments the format is used as is, so a bare % in a plain message does not
        // throw. With arguments, ("%d tries", 3) gives prefix + "3 tries".
        return prefix + (args.length == 0 ? format : String.format(format, args));
    }

    public void debug(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void error(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public void warn(String format, Object... args) {
        Log.w(tag, format(format, args));
    }
}
