/*
 * Read-only view of one repository's state, offered as a ServiceContext. The provider is the
 * RepoRef, while remote info, the id factory and the worktree are read live from the RepoRefState.
 * All list getters return unmodifiable wrappers. Tracked and untracked refs are copied at
 * construction, but tags, remotes and stashes keep the caller's lists, so the caller's changes to
 * those still show through. The change callback is optional and is stored and handed back
 * unchanged.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositorySnapshot implements ServiceContext {
    final private RepoRef repository;
    final private List trackedRefs;
    final private List untrackedRefs;
    @NotNull
    final private MergeSides mergeSides;
    final private List tags;
    final private List remotes;
    final private List stashes;
    final private RepoRefState repoData;
    final private BranchPrefixes trackingInfo;
    final private TagGrouping tagGrouping;
    @NotNull
    final private ResolutionMap statusInfo;
    @Nullable
    final private Runnable changeCallback;


    RepositorySnapshot(@NotNull RepoRef repository, @NotNull List trackedRefs, @NotNull List tags, @NotNull List untrackedRefs, @NotNull List remotes, @NotNull List stashes, @NotNull RepoRefState repoData, @Nullable BranchPrefixes trackingInfo, @NotNull MergeSides mergeSides, @NotNull ResolutionMap statusInfo, @NotNull TagGrouping tagGrouping, @Nullable Runnable changeCallback) {
        this.repository = repository;
        this.tags = tags;
        this.remotes = remotes;
        this.stashes = stashes;
        this.repoData = repoData;
        this.trackingInfo = trackingInfo;
        // ArrayList's copy constructor copies shallowly: the list is new, but its elements are the
        // same objects.
        this.trackedRefs = new ArrayList(trackedRefs);
        this.untrackedRefs = new ArrayList(untrackedRefs);
        this.tagGrouping = tagGrouping;
        this.mergeSides = mergeSides;
        this.statusInfo = statusInfo;
        this.changeCallback = changeCallback;
    }

    /**
     * Not cached; each call asks repoData again, so the result follows whatever repoData holds at
     * that time.
     */
    @Override
    @NotNull
    public RemoteInfo getRemoteInfo() {
        RemoteInfo remoteInfo = this.repoData.getRefTable();
        return remoteInfo;
    }

    @Override
    @NotNull
    public RepoRef getProvider() {
        return this.repository;
    }

    @Override
    @NotNull
    public ObjectIdFactory getIdFactory() {
        ObjectIdFactory idFactory = this.repoData.getRefFormat();
        return idFactory;
    }

    /**
     * Returns the repo state's aux-state Worktree, which may be null.
     */
    @Nullable
    public Worktree getRemoteRef() {
        Worktree worktree = this.repoData.getAuxState();
        return worktree;
    }

    /**
     * The wrapper is a live view: it reflects later changes to the backing list and rejects
     * changes made through itself.
     */
    public List getTrackedRefs() {
        return Collections.unmodifiableList(this.trackedRefs);
    }

    public List getTags() {
        return Collections.unmodifiableList(this.tags);
    }

    public List getUntrackedRefs() {
        return Collections.unmodifiableList(this.untrackedRefs);
    }

    public List getRemotes() {
        return Collections.unmodifiableList(this.remotes);
    }

    public List getStashes() {
        return Collections.unmodifiableList(this.stashes);
    }

    @Nullable
    public BranchPrefixes getTrackingInfo() {
        return trackingInfo;
    }

    @NotNull
    public ResolutionMap getStatusInfo() {
        return this.statusInfo;
    }

    public TagGrouping getTagGrouping() {
        return this.tagGrouping;
    }

    @NotNull
    public MergeSides getMergeSides() {
        return this.mergeSides;
    }

    /**
     * Null when the snapshot was created without a callback.
     */
    @Nullable
    public Runnable getChangeCallback() {
        return changeCallback;
    }
}
