package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for the Play Games sign-in client: signIn() signs the local player in. */
public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedIn));
    }

    /**
     * Always succeeds here, with no sign-in screen; Play Games sign-in can fail or be cancelled.
     */
    public Task<AuthenticationResult> signIn() {
        PlayGames.signedIn = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
