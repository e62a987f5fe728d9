package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

/** Stand-in for the Input SDK's group of actions. */
public record InputGroup(String groupLabel, List<InputAction> inputActions, long groupId, int inputRemappingOption) {
    public static InputGroup create(String groupLabel, List<InputAction> inputActions, long groupId,
                                    int inputRemappingOption) {
        return new InputGroup(groupLabel, inputActions, groupId, inputRemappingOption);
    }
}
