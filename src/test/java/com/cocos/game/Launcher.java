package com.cocos.game;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.cocos.lib.JsbBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Starts the app under Robolectric, then plays the script's side: sends the messages of the file
 * named by -Dmessages, one a line ("name argument"; "wait N" lets N seconds of real time pass),
 * running the main looper between them. What the script receives is printed by JsbBridge.
 * Run: mvn -q test -Dtest=Launcher -Dmessages=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** Starts MainApplication and AppActivity from the manifest, as Android does. */
    static ActivityController<AppActivity> start() {
        // Cleared so that reply sees only this test's messages.
        JsbBridge.received.clear();
        // Android creates the manifest's providers before the activity; Robolectric leaves it to us.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.cocos.game.androidx-startup");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Runs the work that startup posted, such as the first ad fetch.
        idle();
        return controller;
    }

    /** The script sends a message; the main looper then runs what it started. */
    static void send(String name, String argument) {
        JsbBridge.sendToNative(name, argument);
        idle();
    }

    /**
     * Ends a test's app as its process would end. Robolectric gives the next test a new application
     * but keeps the classes, and so the androidx singletons this app set up; they are dropped here,
     * before the next application is created.
     */
    static void endProcess() throws ReflectiveOperationException {
        set(AppInitializer.class, null, "sInstance", null);
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(ProcessLifecycleOwner.class, owner, "registry", new LifecycleRegistry(owner));
        set(ProcessLifecycleOwner.class, owner, "startedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "resumedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "pauseSent", true);
        set(ProcessLifecycleOwner.class, owner, "stopSent", true);
        // FileProvider keeps each authority's roots, made from this app's cache folder.
        Field pathStrategies = FileProvider.class.getDeclaredField("sCache");
        pathStrategies.setAccessible(true);
        ((Map<?, ?>) pathStrategies.get(null)).clear();
    }

    private static void set(Class<?> type, Object owner, String name, Object value)
            throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while that much real time passes. */
    static void pass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            // Sleeping lets real time pass without a busy spin.
            Thread.sleep(20);
        }
        // Runs what became due in the last slice.
        idle();
    }

    /** The argument of the last message of that name that the script got, or null. */
    static String reply(String name) {
        synchronized (JsbBridge.received) {
            // Newest first, so a repeated message gives its latest argument.
            for (int i = JsbBridge.received.size() - 1; i >= 0; i--) {
                if (JsbBridge.received.get(i)[0].equals(name)) {
                    return JsbBridge.received.get(i)[1];
                }
            }
        }
        return null;
    }

    /** Waits, running the main looper, up to 10 s of real time for a message of that name. */
    static String awaitReply(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (reply(name) == null && System.currentTimeMillis() < end) {
            // Runs the looper in 50 ms slices until the reply arrives or 10 s have passed.
            pass(50);
        }
        return reply(name);
    }

    @Test
    public void run() throws Exception {
        String file = System.getProperty("messages");
        assertNotNull("Name the message file: -Dmessages=FILE", file);
        start();
        for (String line : Files.readAllLines(Paths.get(file))) {
            // Splits at the first whitespace only, so the argument may contain spaces.
            String[] message = line.trim().split("\\s+", 2);
            String argument = message.length > 1 ? message[1] : "";
            // Blank lines and lines starting with # are skipped.
            if (message[0].isEmpty() || message[0].startsWith("#")) {
                continue;
            }
            if (message[0].equals("wait")) {
                // "wait 1.5" passes 1500 ms.
                pass((long) (Double.parseDouble(argument) * 1000));
                continue;
            }
            System.out.println("script -> " + line.trim());
            send(message[0], argument);
        }
    }
}
