package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

/** Stand-in for the Input SDK's context: the groups in use in one part of the game. */
public record InputContext(String descriptionLabel, long contextId, List<InputGroup> inputGroups) {
    public static InputContext create(String descriptionLabel, long contextId, List<InputGroup> inputGroups) {
        return new InputContext(descriptionLabel, contextId, inputGroups);
    }
}
