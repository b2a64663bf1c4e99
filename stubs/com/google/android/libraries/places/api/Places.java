// Stand-in for the Places SDK's Places (a Google web service; the served 6.x can't build here):
// remembers that it was set up and with which key. The stand-in autocomplete sends no request,
// so the key is only kept.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }
}
