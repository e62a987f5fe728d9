package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

/** Stand-in for the Play Games players client: the signed-in local player. */
public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        if (!PlayGames.signedIn) {
            return Tasks.forException(new IllegalStateException("Sign-in required"));
        }
        if (PlayGames.offline) {
            return Tasks.forException(new IOException("No network"));
        }
        return Tasks.forResult(PlayGames.localPlayer);
    }
}
