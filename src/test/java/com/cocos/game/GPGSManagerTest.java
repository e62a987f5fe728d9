/*
 * Drives the Play Games manager through script messages against the PlayGames and SnapshotsClient
 * stubs. The tests set the stubs' static fields to change the player, go offline or read unlocked
 * achievements. They cover sign-in with the player's id and name, achievements, cloud saves before
 * and after sign-in, the saved-games picker and the resolution of snapshot conflicts.
 */
package com.cocos.game;

import static com.cocos.game.Launcher.idle;
import static com.cocos.game.Launcher.reply;
import static com.cocos.game.Launcher.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cocos.lib.JsbBridge;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GPGSManagerTest {

    @After
    public void endProcess() throws Exception {
        Launcher.endProcess();
    }

    @Test
    public void signsInThenFindsTheExistingSignInAndItsPlayer() {
        Launcher.start();
        send("trySignIn", "");
        assertEquals("", reply("finishSignIn"));
        send("getUserName", "");
        // The player found at first is named Player.
        assertEquals("Player", reply("getUserName"));

        // A different player is set in the stub, and the second trySignIn must report it.
        PlayGames.localPlayer = new Player("p-42", "Tante Eksis");
        // reply returns the last message of a name, so the earlier finishSignIn is cleared to
        // prove a new one arrives.
        JsbBridge.received.clear();
        send("trySignIn", "");
        assertEquals("", reply("finishSignIn"));
        send("getUserId", "");
        send("getUserName", "");

        assertEquals("p-42", reply("getUserId"));
        assertEquals("Tante Eksis", reply("getUserName"));

        // Offline the player cannot be fetched: the script is told all the same.
        PlayGames.offline = true;
        JsbBridge.received.clear();
        send("trySignIn", "");
        assertEquals("", reply("finishSignIn"));
    }

    @Test
    public void achievementUnlocksOnlyOnceAnExistingSignInWasFound() {
        Launcher.start();
        send("trySignIn", "");
        send("claimAchievement", "first_win");
        // One trySignIn is not enough for the claim to be recorded; after the second one it is.
        assertFalse(PlayGames.unlocked.contains("first_win"));

        send("trySignIn", "");
        send("claimAchievement", "first_win");
        assertTrue(PlayGames.unlocked.contains("first_win"));
    }

    @Test
    public void cloudSaveIsWrittenAndLoadedOnlyWhenSignedIn() {
        Launcher.start();
        // Before sign-in this write is dropped, so the load answers with an empty string rather
        // than too early.
        send("writeSnapshot", "{\"data\": \"too early\", \"title\": \"Level 1\"}");
        send("loadSnapshot", "");
        assertEquals("", reply("loadCloudSave"));

        send("trySignIn", "");
        send("loadSnapshot", "");
        // The player is signed in but nothing is written yet, and the load still answers with an
        // empty string.
        assertEquals("", reply("loadCloudSave"));
        send("writeSnapshot", "{\"data\": \"level=3\", \"title\": \"Level 3\"}");
        send("loadSnapshot", "");
        assertEquals("level=3", reply("loadCloudSave"));
    }

    @Test
    public void savedGamesPickerChoosesTheSaveLoadedNext() {
        Activity activity = Launcher.start().get();
        send("trySignIn", "");
        SnapshotsClient saves = PlayGames.getSnapshotsClient(activity);
        // A second save, named other, is made straight through the stub so the picker has
        // something else to choose.
        Snapshot other = saves.open("other", true).getResult().getData();
        other.getSnapshotContents().writeBytes("other save".getBytes(StandardCharsets.UTF_8));
        saves.commitAndClose(other, new SnapshotMetadataChange.Builder().build());

        send("showSavedGamesUI", "");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SnapshotsClient.ACTION_SELECT_SNAPSHOT, picker.intent.getAction());
        // Picking other makes it the current save, so the next loadSnapshot reads its contents.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, SnapshotsClient.pickedSaveResult("other"));
        send("loadSnapshot", "");
        assertEquals("other save", reply("loadCloudSave"));

        send("showSavedGamesUI", "");
        picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, SnapshotsClient.newSaveResult());
        String saveName = GPGSManager.getInstance().mCurrentSaveName;
        // Asking for a new save names it snapshotTemp- followed by a non-empty suffix.
        assertTrue(saveName.startsWith("snapshotTemp-"));
        assertNotEquals("snapshotTemp-", saveName);
    }

    @Test
    public void conflictsAreResolvedByTheWriteOrToTheNewest() throws Exception {
        Activity activity = Launcher.start().get();
        send("trySignIn", "");
        send("writeSnapshot", "{\"data\": \"base\", \"title\": \"Level 1\"}");
        // A version written elsewhere, dated a minute ahead, now conflicts with the save named
        // snapshotTemp.
        SnapshotsClient.plantConflict("snapshotTemp", bytes("elsewhere"), System.currentTimeMillis() + 60_000);

        send("writeSnapshot", "{\"data\": \"mine\", \"title\": \"Level 2\"}");
        SnapshotsClient saves = PlayGames.getSnapshotsClient(activity);
        SnapshotsClient.DataOrConflict<Snapshot> opened = saves.open("snapshotTemp", true).getResult();
        assertFalse(opened.isConflict());
        assertArrayEquals(bytes("mine"), opened.getData().getSnapshotContents().readFully());
        // The manager's own write wins over the planted conflict and stores the title as the
        // save's description.
        assertEquals("Level 2", opened.getData().getMetadata().getDescription());

        SnapshotsClient.plantConflict("snapshotTemp", bytes("elsewhere"), System.currentTimeMillis() + 60_000);
        GPGSManager gpgs = GPGSManager.getInstance();
        // With 0 as the second argument, the conflict is resolved to the newer version. Here that
        // is elsewhere, dated 60 s ahead of the stored mine.
        Task<Snapshot> resolved = gpgs.processSnapshotOpenResult(saves.open("snapshotTemp", true).getResult(), 0);
        // The resolution finishes only once the main looper runs.
        idle();
        assertArrayEquals(bytes("elsewhere"), resolved.getResult().getSnapshotContents().readFully());

        SnapshotsClient.plantConflict("snapshotTemp", bytes("again"), 0);
        // Passing 10 as the second argument gives up instead of resolving, and the task fails with
        // this message.
        Task<Snapshot> givenUp = gpgs.processSnapshotOpenResult(saves.open("snapshotTemp", true).getResult(), 10);
        idle();
        assertFalse(givenUp.isSuccessful());
        assertEquals("Could not resolve snapshot conflicts", givenUp.getException().getMessage());
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
