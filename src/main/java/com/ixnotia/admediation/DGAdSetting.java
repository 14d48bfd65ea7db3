package com.ixnotia.admediation;

import android.util.Log;

public class DGAdSetting {

    /**
     * Tests read the error log under this tag, so keep it unchanged.
     */
    private static final String TAG = "DGAdSetting";

    /**
     * Records an error that the library met; it goes to the error log.
     */
    public static void recordException(String message) {
        Log.e(TAG, message);
    }
}
