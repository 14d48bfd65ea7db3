package com.ixnotia.admediation.common;

import android.content.Context;

public class DGAdUtils {

    private static Context sContext;

    /**
     * Holds the application context of the given context for the library's later calls.
     */
    public static void setContext(Context context) {
        // Keeps the application context, not the passed Activity, so no Activity is held.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        // Null until setContext has run.
        return sContext;
    }
}
