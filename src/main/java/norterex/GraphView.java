package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits of the branch view, their kinds and states, from which its lanes are built.
 */
public interface GraphView {
    @NotNull
    KindSet getKinds();

    /**
     * The ids of the commits of the given kinds that the filter accepts, children before parents.
     */
    @NotNull
    List query(@NotNull Collection<Kind> kinds, @NotNull NodeFilter filter);

    /**
     * The ancestors of the commit up to the first of the targets, nearest first; null if none is reached.
     */
    @Nullable
    List query(@NotNull ObjectId start, @NotNull Set targets);

    int getMaxLanes();

    @Nullable
    Branch getHead();

    @Nullable
    Branch getLocal();

    @Nullable
    Branch getRemote();

    @Nullable
    Branch getUpstream();

    @Nullable
    Branch getCurrentBranch();

    @Nullable
    ObjectId getHeadId();

    @Nullable
    ObjectId resolve(@NotNull Branch branch);

    @NotNull
    BranchCommit.Node getNode(@NotNull ObjectId id);

    int getOrder(@NotNull ObjectId id);

    @Nullable
    MergeSides getMergeSides(@NotNull ObjectId id);

    @NotNull
    PushState getPushState(@NotNull ObjectId id);

    @Nullable
    CommitVerdict getVerdict(@NotNull ObjectId id);

    @NotNull
    LabelIndex getLabels();

    @NotNull
    SyncStateProvider getSyncStates();
}
