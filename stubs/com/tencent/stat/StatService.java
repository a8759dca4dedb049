/*
 * Stand-in for the MTA statistics SDK (com.tencent.stat): only the call the app makes. Custom
 * events are kept in memory and logged instead of being sent to the statistics server.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatService {

    private static final String TAG = "StatService";
    private static final List<String> events = new ArrayList<String>();

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        String event = eventId + (args != null ? Arrays.toString(args) : "");
        synchronized (events) {
            events.add(event);
        }
        Log.d(TAG, "trackCustomEvent " + event);
    }
}
