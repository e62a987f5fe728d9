package com.cocos.game;

import static com.cocos.game.Launcher.idle;
import static com.cocos.game.Launcher.reply;
import static com.cocos.game.Launcher.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {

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
        assertNull(reply("finishPreroll"));
        assertTrue(AppOpenAd.closeAdOnScreen());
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
    public void comingBackToTheForegroundShowsTheLoadedAd() {
        ActivityController<AppActivity> app = Launcher.start();
        app.pause().stop();
        // ProcessLifecycleOwner sends ON_STOP 700 ms after the last activity stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(AppOpenAd.closeAdOnScreen());

        app.start().resume();
        idle();

        assertTrue(AppOpenAd.closeAdOnScreen());
        assertNull(reply("finishPreroll"));
    }
}
