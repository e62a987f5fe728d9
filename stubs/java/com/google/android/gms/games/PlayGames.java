package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.games.snapshot.Snapshot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games Services, which are not here: a small local games service with one
 * player, their unlocked achievements and their saved games, kept for the running application.
 * The player is not signed in at first.
 */
public class PlayGames {
    /** The player on this device; a test may set another before signing in. */
    public static Player localPlayer = new Player("local-player", "Player");
    /** Ids of the achievements the player has unlocked. */
    public static final Set<String> unlocked = new HashSet<>();
    /** The device has no network, so the player cannot be fetched; a test may set it. */
    public static boolean offline;

    static boolean signedIn;
    /** Saved games by unique name, and copies of them written elsewhere that conflict. */
    static final Map<String, Snapshot> snapshots = new HashMap<>();
    static final Map<String, Snapshot> conflicts = new HashMap<>();

    private static Context app;

    /** A new application starts with the service's state of a fresh install. */
    static void attach(Context context) {
        Context application = context.getApplicationContext();
        if (application != app) {
            app = application;
            signedIn = false;
            offline = false;
            unlocked.clear();
            snapshots.clear();
            conflicts.clear();
        }
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        attach(activity);
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        attach(activity);
        return new PlayersClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        attach(activity);
        return new AchievementsClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        attach(activity);
        return new SnapshotsClient();
    }
}
