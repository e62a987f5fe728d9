package com.google.android.libraries.play.games.inputmapping;

/**
 * Stand-in for the Input SDK's client. Google Play Games on PC, which would ask it for the map,
 * is not here: it keeps the provider that the game sets.
 */
public class InputMappingClient {
    private InputMappingProvider inputMappingProvider;

    public void setInputMappingProvider(InputMappingProvider provider) {
        inputMappingProvider = provider;
    }

    public InputMappingProvider getInputMappingProvider() {
        return inputMappingProvider;
    }
}
