package com.cocos.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Cocos engine's JsbBridge, the channel between the game's script and Java.
 * The engine and the script are not here: what Java sends to the script is printed and kept in
 * {@link #received}, and {@link #sendToNative} is the script's side, which hands a message to the
 * callback that the activity registered.
 */
public class JsbBridge {
    public interface ICallback {
        void onScript(String arg0, String arg1);
    }

    /** Every message the script has received, in order, as {name, argument}. */
    public static final List<String[]> received = Collections.synchronizedList(new ArrayList<>());

    private static ICallback callback;

    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    public static void sendToScript(String arg0) {
        sendToScript(arg0, "");
    }

    public static void sendToScript(String arg0, String arg1) {
        received.add(new String[]{arg0, arg1});
        System.out.println("script <- " + arg0 + (arg1.isEmpty() ? "" : " " + arg1));
    }

    /** The script sends a message to Java: the registered callback gets it. */
    public static void sendToNative(String arg0, String arg1) {
        if (callback != null) {
            callback.onScript(arg0, arg1);
        }
    }
}
