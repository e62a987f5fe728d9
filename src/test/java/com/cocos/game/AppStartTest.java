/*
 * Checks that launching the app the way Android does creates MainApplication, resumes AppActivity,
 * creates every manager and registers the game's input map with the Input SDK.
 */
package com.cocos.game;

import static com.cocos.game.Launcher.reply;
import static com.cocos.game.Launcher.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.libraries.play.games.inputmapping.Input;
import com.google.android.libraries.play.games.inputmapping.InputMappingProvider;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void endProcess() throws Exception {
        Launcher.endProcess();
    }

    @Test
    public void startCreatesAndJoinsEveryPart() {
        AppActivity activity = Launcher.start().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        assertNotNull(AppOpenManager.Instance);
        // A non-null getInstance() shows that AppActivity.onCreate ran Initialize for this
        // manager.
        assertNotNull(GPGSManager.getInstance());
        assertNotNull(IAPManager.getInstance());

        send("purchasedItemList", "");
        // The billing stub owns nothing at start, so the script is told of no purchases.
        assertEquals("[]", reply("purchasedItemList"));
    }

    @Test
    public void registersTheGameInputMapWithTheInputSdk() {
        AppActivity activity = Launcher.start().get();

        InputMappingProvider provider = Input.getInputMappingClient(activity).getInputMappingProvider();
        assertTrue(provider instanceof InputSDKManager);
        InputMap map = provider.onProvideInputMap();
        // The provider hands out its one static map rather than building a new one.
        assertSame(InputSDKManager.gameInputMap, map);
        assertEquals(1, map.inputGroups().size());
        List<InputAction> actions = map.inputGroups().get(0).inputActions();
        // There is one group of nine actions. Three are spot-checked below, two by keycode and one
        // by mouse action.
        assertEquals(9, actions.size());
        assertEquals(List.of(KeyEvent.KEYCODE_W), action(actions, "Accelerate").inputControls().keycodes());
        assertEquals(List.of(KeyEvent.KEYCODE_C), action(actions, "Use Nitro").inputControls().keycodes());
        assertEquals(List.of(10), action(actions, "Left Click").inputControls().mouseActions());
        // Escape is reserved, so it is not offered for remapping.
        assertEquals(List.of(KeyEvent.KEYCODE_ESCAPE), map.reservedControls().get(0).keycodes());
    }

    private static InputAction action(List<InputAction> actions, String label) {
        // An unknown label makes orElseThrow throw NoSuchElementException, which fails the test at
        // the lookup.
        return actions.stream().filter(a -> a.actionLabel().equals(label)).findFirst().orElseThrow();
    }
}
