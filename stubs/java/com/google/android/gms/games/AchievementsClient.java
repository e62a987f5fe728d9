package com.google.android.gms.games;

/** Stand-in for the Play Games achievements client: unlocks are kept for the signed-in player. */
public class AchievementsClient {
    public void unlock(String id) {
        if (PlayGames.signedIn) {
            PlayGames.unlocked.add(id);
        }
    }
}
