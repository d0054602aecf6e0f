// Stand-in for the Play Games v1 saved-games client: saved games live in GamesStandIn.savedGames by
// unique name. One store and one device, so opens never report a conflict.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SnapshotsClient {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

    private final GoogleSignInAccount account;

    SnapshotsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** Intent of the saved-games picker; its result carries EXTRA_SNAPSHOT_METADATA or EXTRA_SNAPSHOT_NEW. */
    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return GamesStandIn.call(account, () -> new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
                .putExtra("title", title).putExtra("allowAdd", allowAddButton)
                .putExtra("allowDelete", allowDelete).putExtra("maxSnapshots", maxSnapshots));
    }

    /** Metadata of every saved game, most recently modified first. */
    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
        // forceReload is ignored in this stub, unlike the real client, which then skips its local
        // cache.
        return GamesStandIn.call(account, () -> {
            List<SnapshotMetadata> list = new ArrayList<>();
            for (Map.Entry<String, GamesStandIn.SavedGame> e : GamesStandIn.savedGames.entrySet()) {
                list.add(metadata(e.getKey(), e.getValue()));
            }
            list.sort((a, b) -> Long.compare(b.getLastModifiedTimestamp(), a.getLastModifiedTimestamp()));
            return new AnnotatedData<>(new SnapshotMetadataBuffer(list));
        });
    }

    public Task<DataOrConflict<Snapshot>> open(String uniqueName, boolean createIfNotFound) {
        return GamesStandIn.call(account, () -> {
            GamesStandIn.SavedGame saved = createIfNotFound
                    ? GamesStandIn.savedGames.computeIfAbsent(uniqueName, n -> new GamesStandIn.SavedGame())
                    : GamesStandIn.savedGames.get(uniqueName);
            if (saved == null) throw new ApiException(new Status(GamesClientStatusCodes.SNAPSHOT_NOT_FOUND));
            return new DataOrConflict<>(new Snapshot(metadata(uniqueName, saved), new SnapshotContents(saved.data)), null);
        });
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
        return open(metadata.getUniqueName(), false);
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        byte[] data = snapshot.getSnapshotContents().close();
        return GamesStandIn.call(account, () -> {
            String name = snapshot.getMetadata().getUniqueName();
            GamesStandIn.SavedGame saved = GamesStandIn.savedGames.computeIfAbsent(name, n -> new GamesStandIn.SavedGame());
            saved.data = data;
            // Only the description and cover image are applied here; a real metadata change can
            // also set played time and progress value.
            if (change.getDescription() != null) saved.description = change.getDescription();
            if (change.getCoverImage() != null) saved.coverImage = change.getCoverImage();
            saved.lastModified = System.currentTimeMillis();
            return metadata(name, saved);
        });
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        snapshot.getSnapshotContents().close();
        return GamesStandIn.call(account, () -> null);
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        // Every resolve fails here with SNAPSHOT_CONFLICT_MISSING, since this stub never hands out
        // a conflict id to resolve.
        return GamesStandIn.call(account, () -> {
            throw new ApiException(new Status(GamesClientStatusCodes.SNAPSHOT_CONFLICT_MISSING));
        });
    }

    private static SnapshotMetadata metadata(String name, GamesStandIn.SavedGame saved) {
        return new SnapshotMetadata(name, saved.description, saved.lastModified);
    }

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

    public static final class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        /** The stored version of the snapshot. */
        public Snapshot getSnapshot() {
            return snapshot;
        }
    }
}
