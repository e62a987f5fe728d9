package com.google.android.gms.games;

import android.content.Context;

/** Stand-in for the Play Games SDK's set-up: joins the app to the local games service. */
public class PlayGamesSdk {
    public static void initialize(Context context) {
        PlayGames.attach(context);
    }
}
