/*
 * Exercises the app-open ad through the script's showPreroll message. When an ad is loaded, it is
 * shown and finishPreroll waits until the ad is closed. A missing, expired or unshowable ad
 * releases the script at once. The tests also check that a new ad is fetched after showing or
 * expiring, and that returning to the foreground shows the loaded ad without any preroll reply.
 */
package com.cocos.game;

import static com.cocos.game.Launcher.idle;
import static com.cocos.game.Launcher.reply;
import static com.cocos.game.Launcher.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cocos.lib.JsbBridge;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {

    /**
     * Drops the androidx singletons so the next test's application starts from scratch.
     */
    @After
    public void endProcess() throws Exception {
        Launcher.endProcess();
    }

    @Test
    public void prerollShowsTheAdAndAfterItIsClosedReleasesTheScriptAndFetchesAgain() {
        Launcher.start();
        // The process ON_START at start found no ad and fetched one.
        assertTrue(AppOpenManager.Instance.isAdAvailable());

        send("showPreroll", "");
        // No reply comes while the ad is on screen, so the script stays held.
        assertNull(reply("finishPreroll"));
        assertTrue(AppOpenAd.closeAdOnScreen());
        // Lets the main looper run what closing the ad started.
        idle();

        assertEquals("", reply("finishPreroll"));
        assertTrue(AppOpenManager.Instance.isAdAvailable());
    }

    @Test
    public void prerollWithNoAdReleasesTheScriptAtOnce() {
        Launcher.start();
        AppOpenManager.Instance.lastIsRewarded = true;

        send("showPreroll", "");

        assertEquals("", reply("finishPreroll"));
        assertFalse(AppOpenAd.closeAdOnScreen());
        assertTrue(AppOpenManager.Instance.isAdAvailable());
    }

    @Test
    public void anExpiredAdIsNotShownAndAFreshOneIsFetched() throws Exception {
        Launcher.start();
        // The ad was loaded five hours ago.
        Field loadTime = AppOpenManager.class.getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        // Five hours back is past the age at which the manager treats its ad as expired.
        loadTime.setLong(AppOpenManager.Instance, System.currentTimeMillis() - 5 * 3_600_000L);

        send("showPreroll", "");

        assertEquals("", reply("finishPreroll"));
        assertFalse(AppOpenAd.closeAdOnScreen());
        assertTrue(AppOpenManager.Instance.isAdAvailable());
    }

    @Test
    public void prerollFollowsTheCurrentActivityAndIsReleasedWhenTheAdCannotShow() {
        ActivityController<AppActivity> app = Launcher.start();
        // Another activity, never in front, is destroyed; the ad still shows in the game.
        Robolectric.buildActivity(Activity.class).create().destroy();
        send("showPreroll", "");
        assertNull(reply("finishPreroll"));
        assertTrue(AppOpenAd.closeAdOnScreen());
        idle();
        // Cleared so the next finishPreroll check sees only the second request's reply.
        JsbBridge.received.clear();

        // With the game's activity gone the ad fails to show: the script is released at once and
        // the ad is dropped.
        app.pause().stop().destroy();
        send("showPreroll", "");
        assertEquals("", reply("finishPreroll"));
        // The failed show drops the ad, and no replacement is available yet.
        assertFalse(AppOpenManager.Instance.isAdAvailable());
    }

    @Test
    public void comingBackToTheForegroundShowsTheLoadedAd() {
        ActivityController<AppActivity> app = Launcher.start();
        app.pause().stop();
        // ProcessLifecycleOwner sends ON_STOP 700 ms after the last activity stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(AppOpenAd.closeAdOnScreen());

        app.start().resume();
        idle();

        assertTrue(AppOpenAd.closeAdOnScreen());
        // This show came from the return to the foreground, not from showPreroll, so the script
        // gets no finishPreroll.
        assertNull(reply("finishPreroll"));
    }
}
