/*
 * Connects the game to Play Games Services: it signs the player in, unlocks achievements, and
 * saves or loads one cloud snapshot whose name the saved-games chooser can change. Initialize
 * creates a single instance, reached through getInstance. trySignIn must finish before the
 * snapshot calls do anything, because they check the sign-in flag it sets. Results go back to
 * script as the JsbBridge messages finishSignIn and loadCloudSave, sent from task listeners rather
 * than returned. The snapshot name is shared state: onActivityResult sets it from the chooser, and
 * writeSnapshot and loadSnapshot both open it.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cocos.lib.JsbBridge;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Random;

public class GPGSManager {

    /**
     * Bounds the recursion in processSnapshotOpenResult: starting from a count of zero, a chain of
     * conflicts is resolved at most eleven times before the task fails.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 10;

    private GamesSignInClient gamesSignInClient;
    /**
     * Set only when the silent authentication check in trySignIn succeeds, and it alone gates
     * achievement unlocks.
     */
    private boolean m_isAuthenticated = false;

    /**
     * Empty until a player lookup succeeds; a failed lookup leaves the previous values in place.
     */
    private String userId = "";
    private String userName = "";
    /**
     * Set by the silent check and again by the interactive sign-in result. It gates snapshot reads
     * and writes and decides in trySignIn whether the player is looked up.
     */
    private boolean isAuthenticated = false;
    private Activity activity;

    private boolean isGooglePlayGames = false;

    /**
     * Null until Initialize runs, so getInstance returns null before that.
     */
    private static GPGSManager Instance;

    private static final int RC_SAVED_GAMES = 9009;
    /**
     * Name of the snapshot that writeSnapshot and loadSnapshot open. It starts as snapshotTemp and
     * changes only in onActivityResult.
     */
    public String mCurrentSaveName = "snapshotTemp";

    public static void Initialize(Activity _activity)
    {
        // Each call builds a new manager, running SDK initialization again and replacing the
        // earlier instance.
        Instance = new GPGSManager(_activity);
    }

    public static GPGSManager getInstance()
    {
        return Instance;
    }

    private GPGSManager(Activity _activity) {
        activity = _activity;
        // The SDK is initialized before any Play Games client is obtained from the activity.
        PlayGamesSdk.initialize(activity);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestScopes(Drive.SCOPE_APPFOLDER) // Save games generally go into Drive's appdata space
                .build();

        gamesSignInClient = PlayGames.getGamesSignInClient(activity);
    }

    public void setIsGooglePlayGames(boolean value)
    {
        isGooglePlayGames = value;
    }

    public void trySignIn() {

        Log.d("GPGS", "sign in: " + (gamesSignInClient==null) );

        // Checks for existing authentication without UI first; a failed check task counts as not
        // authenticated.
        gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            isAuthenticated = (isAuthenticatedTask.isSuccessful() &&
                    isAuthenticatedTask.getResult().isAuthenticated());

            if (isAuthenticated) {
                Log.d("savedata", "player authenticated");
                m_isAuthenticated = true;
                PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(task -> {
                    Log.d("savedata", "player complete signin");
                    // If the player lookup failed, the id and name keep their values and
                    // finishSignIn is still sent.
                    if (task.isSuccessful()) {
                        userId = task.getResult().getPlayerId();
                        userName = task.getResult().getDisplayName();
                    }
                    JsbBridge.sendToScript("finishSignIn");
                });
            } else {
                Log.d("savedata", "player not authenticated");
                // Try signing in if not authenticated
                gamesSignInClient.signIn()
                        .addOnSuccessListener(new OnSuccessListener<AuthenticationResult>() {
                            @Override
                            public void onSuccess(AuthenticationResult authenticationResult) {
                                isAuthenticated = authenticationResult.isAuthenticated();
                            }
                        })
                        .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthenticationResult> task) {
                                // On a failed sign-in task the success listener never runs, so the
                                // false from the silent check is kept and the script is told at
                                // once, with the id and name unchanged.
                                if (!isAuthenticated) {
                                    JsbBridge.sendToScript("finishSignIn");
                                    return;
                                }
                                // Signed in: the player's id and name are fetched before the script
                                // is told.
                                PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(playerTask -> {
                                    if (playerTask.isSuccessful()) {
                                        userId = playerTask.getResult().getPlayerId();
                                        userName = playerTask.getResult().getDisplayName();
                                    }
                                    JsbBridge.sendToScript("finishSignIn");
                                });
                            }
                        });
            }
        });

    }

    public String getUserId()
    {
        return userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void claimAchievement(String achievementId)
    {
        // Unlocks are skipped unless the silent check in trySignIn set m_isAuthenticated, and the
        // result of the unlock task is not observed.
        if(m_isAuthenticated) {
            PlayGames.getAchievementsClient(activity)
                    .unlock(achievementId);
        }
    }


    //SAVE AND LOAD
    void showSavedGamesUI() {

        Log.d("savedata", "show saved games UI");

        // The chooser lists at most five saves, and the two true flags enable its add and delete
        // buttons.
        int maxNumberOfSavedGamesToShow = 5;

        PlayGames.getSnapshotsClient(activity)
                .getSelectSnapshotIntent("See My Saves", true, true,
                        maxNumberOfSavedGamesToShow)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // The chooser is started for a result under RC_SAVED_GAMES. The activity
                        // has to pass the returned intent to onActivityResult for the player's
                        // choice to change the save name.
                        ActivityCompat.startActivityForResult(getInstance().activity, intent, RC_SAVED_GAMES, null);
                    }
                });
    }

    public void writeSnapshot(byte[] saveGame, String title) {

        // Without a signed-in player the save is dropped silently, and nothing is sent to script.
        if(!isAuthenticated)
        {
            Log.d("savedata", "writeSnapshot failed, not authenticated");
            return;
        }

        Log.d("savedata", "write snapshot");

        final SnapshotsClient snapshotsClient =
                PlayGames.getSnapshotsClient(activity);

        // Opens the current save name and creates the snapshot if it does not exist; the listener
        // handles a conflict result itself.
        snapshotsClient.open(mCurrentSaveName, true)
                .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        try {
                            // Either way the new bytes and the title as description are saved. With
                            // no conflict the snapshot is committed and closed; in a conflict they
                            // resolve it in place of the base snapshot and the conflicting one.
                            if (task == null) {
                                Log.d("savedata", "task null");
                                return;
                            }

                            // getResult throws if opening failed. The catch below logs that, and
                            // the bytes are not saved.
                            if (task.getResult().isConflict()) {
                                Log.d("savedata", "task conflict");
                                SnapshotsClient.SnapshotConflict conflict = task.getResult().getConflict();
                                Snapshot snapshot = conflict.getSnapshot();

                                // In a conflict the new bytes go into the conflict's resolution
                                // contents, not into the base snapshot's own contents.
                                SnapshotContents contents = conflict.getResolutionSnapshotContents();
                                contents.writeBytes(saveGame);

                                SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                        .setDescription(title)
                                        .build();
                                snapshotsClient.resolveConflict(conflict.getConflictId(),
                                        snapshot.getMetadata().getSnapshotId(), metadataChange, contents);
                            } else {
                                Log.d("savedata", "task not conflict");
                                Snapshot snapshot = task.getResult().getData();

                                SnapshotContents contents = snapshot.getSnapshotContents();
                                contents.writeBytes(saveGame);

                                SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                        .setDescription(title)
                                        .build();
                                // commitAndClose writes the contents and description and releases
                                // the open snapshot; the outcome of its task is not observed.
                                snapshotsClient.commitAndClose(snapshot, metadataChange);
                            }
                        }
                        catch (Exception e)
                        {
                            Log.d("savedata", "write snapshot error", e);
                        }
                    }
                });
    }

    public void onActivityResult(Intent intent)
    {
        Log.d("savedata", "onActivityResult");

        // A null result intent leaves the save name as it was.
        if(intent == null) {
            return;
        }

        if (intent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
            Log.d("savedata", "onActivityResult intent has snapshot");
            SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
            // Picking an existing save switches later reads and writes to that save's unique name.
            mCurrentSaveName = snapshotMetadata.getUniqueName();
        }
        else if (intent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW)) {
            // Choosing a new save builds a random name: snapshotTemp- followed by a random number
            // below 2^281 written in base 13. Both write and load open with creation enabled, so
            // the next one creates that snapshot.
            BigInteger n = new BigInteger(281, new Random());
            mCurrentSaveName = "snapshotTemp-" + n.toString(13);
        }

    }

    /**
     * Reports to script through loadCloudSave. It sends the snapshot text on success, and an empty
     * string when not signed in, when reading fails, or when an earlier step throws.
     */
    void loadSnapshot() {

        if(!isAuthenticated)
        {
            Log.d("savedata", "loadSnapshot failed, not authenticated");
            JsbBridge.sendToScript("loadCloudSave", "");
            return;
        }

        Log.d("savedata", "loadSnapshot");

        // The service resolves conflicts itself under the most-recently-modified policy, and the
        // snapshot is created if it is missing.
        PlayGames.getSnapshotsClient(activity).open(mCurrentSaveName, true,
                SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("savedata", "Error while opening Snapshot.", e);
                    }
                }).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                    @Override
                    public byte[] then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        // getResult rethrows a failure to open. That fails this continuation, and
                        // the error reaches the catch in the completion listener.
                        Snapshot snapshot = task.getResult().getData();

                        try {
                            Log.d("savedata", "sendToScript loadCloudSave");
                           return snapshot.getSnapshotContents().readFully();
                        }
                        catch(IOException e) {
                            Log.e("savedata", "Error while reading Snapshot.", e);
                        }
                        finally {
                            // Opened only to be read, so it is closed unchanged.
                            PlayGames.getSnapshotsClient(activity).discardAndClose(snapshot);
                        }

                        // Reached only after a read error; it gives the null result that the
                        // listener reports as an empty save.
                        return null;
                    }
        }).addOnCompleteListener(new OnCompleteListener<byte[]>() {
            @Override
            public void onComplete(@NonNull Task<byte[]> task) {

                Log.d("savedata", "complete loadSnapshot.");
                try {

                    if(task.getResult()==null)
                    {
                        Log.d("savedata", "getResult null");
                        JsbBridge.sendToScript("loadCloudSave", "");
                    }
                    else {
                        Log.d("savedata", "getResult success");
                        // The bytes are decoded with the platform default charset, which is UTF-8
                        // on Android.
                        String str = new String(task.getResult());
                        Log.d("savedata", str);
                        JsbBridge.sendToScript("loadCloudSave", str);
                    }
                }
                catch (Exception ex)
                {
                    Log.e("savedata", "getResult error", ex);
                    JsbBridge.sendToScript("loadCloudSave", "");
                }
            }
        });
    }

    /**
     * Conflict resolution for when Snapshots are opened.
     */
    Task<Snapshot> processSnapshotOpenResult(SnapshotsClient.DataOrConflict<Snapshot> result,
                                             final int retryCount) {
        if (!result.isConflict()) {
            // There was no conflict, so return the result of the source.
            TaskCompletionSource<Snapshot> source = new TaskCompletionSource<>();
            // A result without a conflict is wrapped in an already completed task, so both
            // branches return Task<Snapshot>.
            source.setResult(result.getData());
            return source.getTask();
        }

        // There was a conflict.  Try resolving it.
        SnapshotsClient.SnapshotConflict conflict = result.getConflict();
        Snapshot snapshot = conflict.getSnapshot();
        Snapshot conflictSnapshot = conflict.getConflictingSnapshot();


        long snapshotModifiedTimestamp = snapshot.getMetadata().getLastModifiedTimestamp();
        long conflictSnapshotTimestamp = conflictSnapshot.getMetadata().getLastModifiedTimestamp();

        Snapshot preferredSnapshot = snapshot;

        // Keeps the base snapshot on equal timestamps. For example, a base modified at 1000 and a
        // conflicting snapshot modified at 2000 gives the conflicting one.
        if(snapshotModifiedTimestamp < conflictSnapshotTimestamp)
        {
            preferredSnapshot = conflictSnapshot;
        }


        // Resolve between conflicts by selecting the newest of the conflicting snapshots.


        return PlayGames.getSnapshotsClient(activity).resolveConflict(
                conflict.getConflictId(), preferredSnapshot)
                .continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>,
                        Task<Snapshot>>() {
                    @Override
                    public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                            throws Exception {
                        // The resolve can report a new conflict, so its result goes through this
                        // method again with the count raised by one. Once the count reaches
                        // MAX_SNAPSHOT_RESOLVE_RETRIES, the task fails without reading the last
                        // resolve's result. A failed resolve task makes getResult throw, which
                        // also fails the returned task.
                        if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
                            // Recursively attempt again
                            SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                            return processSnapshotOpenResult(result, retryCount + 1);
                        } else {
                            // Too many retries, give up
                            String message = "Could not resolve snapshot conflicts";
                            throw new Exception(message);
                        }
                    }
                });
    }
}
