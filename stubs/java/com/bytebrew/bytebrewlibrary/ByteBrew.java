package com.bytebrew.bytebrewlibrary;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ByteBrew analytics SDK; its service is not here. The events it gets are
 * logged and kept in {@link #events}, one line each.
 */
public class ByteBrew {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static void TrackGoogleInAppPurchaseEvent(String store, String currency, float amount, String itemID,
                                                     String category, String receipt, String signature) {
        track("purchase store=" + store + ";currency=" + currency + ";amount=" + amount + ";item=" + itemID
                + ";category=" + category + ";receipt=" + receipt + ";signature=" + signature);
    }

    public static void NewCustomEvent(String eventName, String value) {
        track(eventName + " " + value);
    }

    private static void track(String event) {
        events.add(event);
        Log.i("ByteBrew", event);
    }
}
