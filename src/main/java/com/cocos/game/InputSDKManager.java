/*
 * Declares a fixed keyboard-and-mouse mapping for a driving game and hands it to the Play Games
 * input mapping SDK through onProvideInputMap. Nine InputActions are built once as static
 * constants and collected into one InputGroup. That group, together with an Escape-key control
 * set, forms the static InputMap, and a separate InputContext wraps the same group. Action, group,
 * context and map ids are all enum ordinals, so enum order decides the ids the SDK sees.
 */
package com.cocos.game;

import android.content.Context;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.google.android.libraries.play.games.inputmapping.InputMappingProvider;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputContext;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputControls;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputIdentifier;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;
import com.google.android.libraries.play.games.inputmapping.datamodel.MouseSettings;

import java.util.Arrays;
import java.util.Collections;

public class InputSDKManager implements InputMappingProvider {

    @NonNull
    @Override
    public InputMap onProvideInputMap() {
        // Returns the same prebuilt static map on every call, so the mapping cannot change at
        // runtime without changing the constants.
        return gameInputMap;
    }

    /**
     * The context argument is not stored, and the map depends on nothing passed in here.
     */
    InputSDKManager(Context context) {
    }

    /**
     * Combined with the InputMapIds ordinal to form the map's InputIdentifier, so changing it
     * gives the map a new identity.
     */
    public static final String INPUTMAP_VERSION = "1.0.0";

    //INPUT ACTION IDs
    public enum InputEventIds {
        /**
         * Each constant's ordinal becomes an action id below: GAS is 0 and MOUSE_LEFT_CLICK is 8.
         * Inserting or reordering constants changes ids the SDK has already seen.
         */
        GAS,
        TURN_LEFT,
        TURN_RIGHT,
        BRAKE,
        NITRO,
        OPTIONS,
        CHANGE_NEXT_CAMERA,
        CHANGE_PREV_CAMERA,
        MOUSE_LEFT_CLICK
    }

    //INPUT GROUPS
    public enum InputGroupsIds {
        CAR_CONTROLS,
    }

    //INPUT_CONTEXTS
    public enum InputContextsIds {
        CAR_CONTEXT,
    }

    //INPUT MAP ID
    public enum InputMapIds {
        INPUT_MAP
    }

    //INPUT ACTIONS
    private static final InputAction gasInputAction = InputAction.create(
            "Accelerate",
            InputEventIds.GAS.ordinal(),
            InputControls.create(Collections.singletonList(KeyEvent.KEYCODE_W), Collections.emptyList()),
            2
    );


    /**
     * Steering uses the arrow-key codes DPAD_LEFT and DPAD_RIGHT, while acceleration above uses W.
     * Each keyboard action has exactly one key and no mouse control.
     */
    private static final InputAction turnLeftInputAction = InputAction.create(
            "Steering (Left)",
            InputEventIds.TURN_LEFT.ordinal(),
            InputControls.create(Collections.singletonList(KeyEvent.KEYCODE_DPAD_LEFT), Collections.emptyList()),
            2
    );

    private static final InputAction turnRightInputAction = InputAction.create(
            "Steering (Right)",
            InputEventIds.TURN_RIGHT.ordinal(),
            InputControls.create(Collections.singletonList(KeyEvent.KEYCODE_DPAD_RIGHT), Collections.emptyList()),
            2
    );

    /**
     * Braking is bound to Space, and nitro below it to C.
     */
    private static final InputAction brakeInputAction = InputAction.create(
            "Brake",
            InputEventIds.BRAKE.ordinal(),
            InputControls.create(Collections.singletonList(KeyEvent.KEYCODE_SPACE), Collections.emptyList()),
            2
    );

    private static final InputAction nitroInputAction = InputAction.create(
            "Use Nitro",
            InputEventIds.NITRO.ordinal(),
            InputControls.create(Collections.singletonList(KeyEvent.KEYCODE_C), Collections.emptyList()),
            2
    );

    private static final InputAction optionsInputAction = InputAction.create(
            "Menu",
            InputEventIds.OPTIONS.ordinal(),
            InputControls.create(Collections.singletonList(KeyEvent.KEYCODE_M), Collections.emptyList()),
            2
    );

    /**
     * The up and down arrows switch to the next and previous camera, so the arrow keys serve both
     * steering and camera control.
     */
    private static final InputAction changeNextCameraInputAction = InputAction.create(
            "Change Next Camera",
            InputEventIds.CHANGE_NEXT_CAMERA.ordinal(),
            InputControls.create(Collections.singletonList(KeyEvent.KEYCODE_DPAD_UP), Collections.emptyList()),
            2
    );

    private static final InputAction changePrevCameraInputAction = InputAction.create(
            "Change Previous Camera",
            InputEventIds.CHANGE_PREV_CAMERA.ordinal(),
            InputControls.create(Collections.singletonList(KeyEvent.KEYCODE_DPAD_DOWN), Collections.emptyList()),
            2
    );

    /**
     * The only mouse-bound action: its key list is empty and its mouse list holds the single value
     * 10, passed as is.
     */
    private static final InputAction mouseInputAction = InputAction.create(
            "Left Click",
            InputEventIds.MOUSE_LEFT_CLICK.ordinal(),
            InputControls.create(Collections.emptyList(), Collections.singletonList(10)),
            2
    );

    // INPUT GROUPS GAMEPLAY
    private static final InputGroup gameplayInputGroup = InputGroup.create(
            "Gameplay keys",
            Arrays.asList(
                    gasInputAction,
                    brakeInputAction,
                    turnLeftInputAction,
                    turnRightInputAction,
                    nitroInputAction,
                    optionsInputAction,
                    changeNextCameraInputAction,
                    changePrevCameraInputAction,
                    mouseInputAction
            ),
            InputGroupsIds.CAR_CONTROLS.ordinal(),
                2
    );

    /**
     * Wraps the same gameplayInputGroup under CAR_CONTEXT, whose ordinal is 0, and is public so
     * other classes can reach it.
     */
    public static final InputContext gameSceneInputContext = InputContext.create(
            "Game",
            InputContextsIds.CAR_CONTEXT.ordinal(),
            Arrays.asList(
                    gameplayInputGroup
            )
    );
    
    // INPUT MAP

    public static final InputMap gameInputMap = InputMap.create(
            Arrays.asList(
                    gameplayInputGroup
            ),
            MouseSettings.create(true,
                    false),
            InputIdentifier.create(
                    INPUTMAP_VERSION,
                    InputMapIds.INPUT_MAP.ordinal()),
            2,
            Arrays.asList(
                    InputControls.create(
                            Collections.singletonList(KeyEvent.KEYCODE_ESCAPE),
                            Collections.emptyList())
            )
    );
}
