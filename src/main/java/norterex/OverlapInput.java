package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit graph of a repository as loaded for the log: its commits, HEAD and the loading state.
 */
public interface OverlapInput {

    @NotNull
    Model getRepository();

    @NotNull
    default Model getRepo() {
        return getRepository();
    }

    @NotNull
    default Model getContext() {
        return getRepository();
    }

    @NotNull
    default RepoRef getRepoRef() {
        return getRepository();
    }

    @NotNull
    default ObjectIdFactory getIdFactory() {
        return getRepository().getObjectIdFactory();
    }

    /** An empty graph of the repository, before its commits are loaded. */
    @NotNull
    static OverlapInput create(@NotNull Model repository) {
        return new LoadedCommitGraph(repository, null, List.of(), null, false, false);
    }

    /** The repository whose HEAD the graph was built at: its current branch is the one HEAD points to. */
    default Model getHeadState() {
        return getRepository();
    }

    /** The settings the repository's git commands run with. */
    @NotNull
    default ObjectIdFactory getRepositorySettings() {
        return getRepository().getSettings();
    }

    /** The refs the graph was built from, null before it is built. */
    @Nullable
    LogRefs getRefSet();

    /** The walk from HEAD along the first parents. */
    @NotNull
    WalkResult getWalkResult();

    /** A text for progress messages, e.g. the repository's name. */
    @NotNull
    String getLabel();

    /** The commits in the order of the log. */
    @NotNull
    List<CommitChange> getNodes();

    /** The pull requests known at the commits of the graph. */
    @NotNull
    default List<RefInfoContainer> getRefInfos() {
        return getNodes().stream().map(CommitChange::getRefInfo).filter(java.util.Objects::nonNull).toList();
    }

    @NotNull
    default List<CommitChange> getChanges() {
        return getNodes();
    }

    default int getNodeCount() {
        return getNodes().size();
    }

    default int getCommitCount() {
        return getNodeCount();
    }

    default boolean isEmpty() {
        return getNodes().isEmpty();
    }

    @Nullable
    CommitChange getCommit(@NotNull ObjectId id);

    @Nullable
    default CommitChange commitChange(@NotNull ObjectId id) {
        return getCommit(id);
    }

    @Nullable
    default CommitChange findNode(@NotNull ObjectId id) {
        return getCommit(id);
    }

    @Nullable
    default DiffStats getDiffStats() {
        return getRepository().getDiffStats();
    }

    /**
     * The commit with the id; if {@code abbreviated}, {@code id} may be a prefix of it.
     */
    @Nullable
    CommitChange findCommit(@NotNull ObjectId id, boolean abbreviated);

    @Nullable
    CommitChange getHead();

    /** The ids of the commits in the graph. */
    @NotNull
    default ObjectIdSet getTargets() {
        return new ObjectIdSet(getNodes().stream().map(CommitChange::getCommitId).toList());
    }

    /** Lays the graph out again with the grouping and the head marker; without {@code force} only when these changed. */
    void apply(@NotNull Grouping grouping, @NotNull HeadMarker marker, boolean force, @NotNull UpdateOptions options);

    /** The commit the graph starts from. */
    @Nullable
    default CommitChange getRoot() {
        return getHead();
    }

    /** Whether all commits have been loaded. */
    boolean isComplete();

    /** Whether more commits can be loaded on request. */
    boolean hasMore();

    boolean isLoading();

    boolean isLoaded();

    /** The net of the commits, in which each commit has an index and neighbors. */
    @NotNull
    NetIndex netIndex();

    /** Whether the lanes of the graph have been computed. */
    boolean isLayouted();
}
