package com.google.android.libraries.play.games.inputmapping;

import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;

/** Stand-in for the Input SDK's provider of a game's input map. */
public interface InputMappingProvider {
    InputMap onProvideInputMap();
}
