package com.google.android.libraries.play.games.inputmapping;

import android.content.Context;

/** Stand-in for the Input SDK's entry point: one client for the running application. */
public class Input {
    private static Context app;
    private static InputMappingClient client;

    public static InputMappingClient getInputMappingClient(Context context) {
        if (context.getApplicationContext() != app) {
            app = context.getApplicationContext();
            client = new InputMappingClient();
        }
        return client;
    }
}
