package com.google.android.libraries.play.games.inputmapping.datamodel;

/** Stand-in for the Input SDK's action: a label, an id, its controls and whether it can be remapped. */
public record InputAction(String actionLabel, long uniqueId, InputControls inputControls, int inputRemappingOption) {
    public static InputAction create(String actionLabel, long uniqueId, InputControls inputControls,
                                     int inputRemappingOption) {
        return new InputAction(actionLabel, uniqueId, inputControls, inputRemappingOption);
    }
}
