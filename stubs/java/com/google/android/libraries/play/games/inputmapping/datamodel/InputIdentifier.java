package com.google.android.libraries.play.games.inputmapping.datamodel;

/** Stand-in for the Input SDK's identifier of an input map: a version and an id. */
public record InputIdentifier(String versionString, long uniqueId) {
    public static InputIdentifier create(String versionString, long uniqueId) {
        return new InputIdentifier(versionString, uniqueId);
    }
}
