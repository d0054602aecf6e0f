// Stand-in for the Tenjin attribution SDK: records the consent choice and the connects; nothing
// is sent.
package com.tenjin.android;

import android.content.Context;
import android.util.Log;

public class TenjinSDK {
    private static TenjinSDK instance;

    public final String apiKey;
    /** null until optIn()/optOut(). */
    public volatile Boolean optedIn;
    public volatile int connectCount;

    private TenjinSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) instance = new TenjinSDK(apiKey);
        return instance;
    }

    public void optIn() {
        optedIn = true;
    }

    public void optOut() {
        optedIn = false;
    }

    public void connect() {
        connectCount++;
        Log.i("Tenjin", "connect, opted in: " + optedIn);
    }
}
