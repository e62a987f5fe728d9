package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stand-in for the Play Games saved-games client, over the local service in {@link PlayGames}.
 * Opening a name that has a conflicting copy (see {@link #plantConflict}) gives a conflict whose
 * id is that name, unless the most recently modified copy is asked to win.
 */
public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MANUAL = -1;
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";
    public static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SELECT_SNAPSHOT";

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;
        private final SnapshotContents resolutionContents = new SnapshotContents(new byte[0]);

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }

        /** Contents to write the resolution into, for the four-argument resolveConflict. */
        public SnapshotContents getResolutionSnapshotContents() {
            return resolutionContents;
        }
    }

    /** The saved-games screen; its answer comes back to the activity that starts it. */
    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete,
                                                int maxSnapshots) {
        return Tasks.forResult(new Intent(ACTION_SELECT_SNAPSHOT)
                .putExtra("title", title)
                .putExtra("allowAddButton", allowAddButton)
                .putExtra("allowDelete", allowDelete)
                .putExtra("maxSnapshots", maxSnapshots));
    }

    /** The saved-games screen's answer when the player picks the save of that name. */
    public static Intent pickedSaveResult(String uniqueName) {
        return new Intent().putExtra(EXTRA_SNAPSHOT_METADATA, PlayGames.snapshots.get(uniqueName).getMetadata());
    }

    /** The saved-games screen's answer when the player asks for a new save. */
    public static Intent newSaveResult() {
        return new Intent().putExtra(EXTRA_SNAPSHOT_NEW, true);
    }

    /** A copy of the save of that name, written elsewhere, that conflicts with the stored one. */
    public static void plantConflict(String uniqueName, byte[] data, long lastModifiedTimestamp) {
        PlayGames.conflicts.put(uniqueName,
                new Snapshot(new SnapshotMetadata(uniqueName, "", lastModifiedTimestamp), data));
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        return open(fileName, createIfNotFound, RESOLUTION_POLICY_MANUAL);
    }

    /**
     * Every task here is already complete on return; Play Games completes its tasks later, so
     * callers must not rely on that.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        if (!PlayGames.signedIn) {
            return Tasks.forException(new IllegalStateException("Sign-in required"));
        }
        Snapshot stored = PlayGames.snapshots.get(fileName);
        if (stored == null && !createIfNotFound) {
            return Tasks.forException(new FileNotFoundException(fileName));
        }
        Snapshot base = stored != null ? copy(stored, stored.getMetadata())
                : new Snapshot(new SnapshotMetadata(fileName, "", 0), new byte[0]);
        Snapshot other = PlayGames.conflicts.get(fileName);
        if (other == null) {
            return Tasks.forResult(new DataOrConflict<>(base, null));
        }
        // Any policy other than most recently modified is treated as manual here and gives a
        // conflict; Play Games resolves its other automatic policies too.
        if (conflictPolicy == RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED) {
            Snapshot newest = base.getMetadata().getLastModifiedTimestamp()
                    < other.getMetadata().getLastModifiedTimestamp() ? other : base;
            PlayGames.conflicts.remove(fileName);
            PlayGames.snapshots.put(fileName, copy(newest, newest.getMetadata()));
            return Tasks.forResult(new DataOrConflict<>(newest, null));
        }
        return Tasks.forResult(new DataOrConflict<>(null,
                new SnapshotConflict(fileName, base, copy(other, other.getMetadata()))));
    }

    /** Refused while the save of that name has an unresolved conflict. */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        SnapshotMetadata old = snapshot.getMetadata();
        if (PlayGames.conflicts.containsKey(old.getUniqueName())) {
            return Tasks.forException(new IllegalStateException("Unresolved conflict " + old.getUniqueName()));
        }
        String description = metadataChange.getDescription() != null
                ? metadataChange.getDescription() : old.getDescription();
        SnapshotMetadata metadata = new SnapshotMetadata(old.getUniqueName(), description,
                System.currentTimeMillis());
        PlayGames.snapshots.put(old.getUniqueName(), copy(snapshot, metadata));
        return Tasks.forResult(metadata);
    }

    /** Keeps the snapshot given as the save of its name and drops the conflicting copy. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        if (PlayGames.conflicts.remove(conflictId) == null) {
            return Tasks.forException(new IllegalArgumentException("No conflict " + conflictId));
        }
        PlayGames.snapshots.put(conflictId, copy(snapshot, snapshot.getMetadata()));
        return Tasks.forResult(new DataOrConflict<>(copy(snapshot, snapshot.getMetadata()), null));
    }

    /**
     * Saves the contents, with the metadata change, as the save of that id (its unique name here)
     * and drops the conflicting copy.
     */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, String snapshotId,
                                                          SnapshotMetadataChange metadataChange,
                                                          SnapshotContents snapshotContents) {
        if (PlayGames.conflicts.remove(conflictId) == null) {
            return Tasks.forException(new IllegalArgumentException("No conflict " + conflictId));
        }
        Snapshot stored = PlayGames.snapshots.get(snapshotId);
        Snapshot resolution;
        try {
            resolution = new Snapshot(stored != null ? stored.getMetadata()
                    : new SnapshotMetadata(snapshotId, "", 0), snapshotContents.readFully());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        SnapshotMetadata metadata = commitAndClose(resolution, metadataChange).getResult();
        return Tasks.forResult(new DataOrConflict<>(copy(resolution, metadata), null));
    }

    /** Closes a snapshot without saving it; nothing is held open here, so the save is unchanged. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    private static Snapshot copy(Snapshot snapshot, SnapshotMetadata metadata) {
        try {
            return new Snapshot(metadata, snapshot.getSnapshotContents().readFully());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
