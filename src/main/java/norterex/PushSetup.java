package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The remote a branch is pushed to and the remote information it was chosen from.
 */
final class PushSetup {
    /**
     * @param noRemoteAction runs when the repository has no remote at all
     * @return the setup, or null if there is no remote to push to
     */
    @Nullable
    static PushSetup prepare(@NotNull Model model, @Nullable RefSnapshot refs, @NotNull Runnable noRemoteAction, @NotNull Branch head) {
        RemoteInfo remotes = model.getRepoState().getRefTable();
        if (remotes.getRemoteEntries().isEmpty()) {
            noRemoteAction.run();
            return null;
        }

        RefStorage target = null;
        Branch upstream = head.isRemote() ? head : remotes.getUpstreamOf(head);
        if (upstream != null && upstream.getRemoteName() != null) {
            target = remotes.findRemoteEntryByName(upstream.getRemoteName());
        }
        if (target == null) {
            target = remotes.getDefaultPushRemote();
        }
        if (target == null) {
            target = remotes.getTrackedRemote(true);
        }
        if (target == null) {
            target = remotes.getRemoteEntries().getFirst();
        }
        return new PushSetup(target, remotes);
    }

    private final RefStorage storage;
    private final RemoteInfo remotes;

    private PushSetup(@NotNull RefStorage storage, @NotNull RemoteInfo remotes) {
        this.storage = storage;
        this.remotes = remotes;
    }

    @NotNull
    RefStorage getStorage() {
        return storage;
    }

    /**
     * @return the remote branch the head tracks, or null
     */
    @Nullable
    Branch resolveUpstream(@NotNull Branch head) {
        return remotes.getUpstreamOf(head);
    }
}
