package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository node of the current context with its submodules: those with changes, those it declares
 * (tops) and those of them that are initialized (bottoms).
 */
public class Lane implements RepoNode {
    @NotNull
    private final RepoNode node;
    @NotNull
    private final Set<RepoEntry> entries;
    @NotNull
    private final Set<RepoEntry> tops;
    @NotNull
    private final Set<RepoEntry> bottoms;

    @Nullable
    private ObjectId target;
    @Nullable
    private LaneBranch branchInfo;
    /**
     * Empty until the status has been set.
     */
    @NotNull
    private List<WorkingTreeFile> files = List.of();

    /**
     * The sets are copied with Set.copyOf. The getters therefore return unmodifiable sets that
     * later changes to the arguments do not affect, and null elements throw.
     */
    public Lane(@NotNull RepoNode node, @NotNull Set<RepoEntry> entries, @NotNull Set<RepoEntry> tops, @NotNull Set<RepoEntry> bottoms) {
        this.node = node;
        this.entries = Set.copyOf(entries);
        this.tops = Set.copyOf(tops);
        this.bottoms = Set.copyOf(bottoms);
    }

    /**
     * Path, entry, state and model are delegated to the wrapped node, so they follow it as it
     * changes.
     */
    @Override
    @NotNull
    public Path getPath() {
        return node.getPath();
    }

    @Override
    @Nullable
    public RepoEntry getEntry() {
        return node.getEntry();
    }

    @Override
    @NotNull
    public NodeKind getState() {
        return node.getState();
    }

    @Override
    @Nullable
    public Model getModel() {
        return node.getModel();
    }

    /** The submodules with changes. */
    @NotNull
    public Set<RepoEntry> getEntries() {
        return entries;
    }

    /** The submodules the repository declares. */
    @NotNull
    public Set<RepoEntry> getTops() {
        return tops;
    }

    /** The declared submodules that are initialized. */
    @NotNull
    public Set<RepoEntry> getBottoms() {
        return bottoms;
    }

    /** The problem states of the node's repository, e.g. unexpanded LFS objects. */
    @NotNull
    public Set<?> getBranches() {
        final RepoEntry entry = node.getEntry();
        // A node without an entry has no problem states, so this returns an empty set rather than
        // null.
        return entry != null ? entry.getProblemStates() : Set.of();
    }

    /** The commit the context is to be moved to, null while there is none. */
    @Nullable
    public ObjectId getTarget() {
        return target;
    }

    public void setTarget(@Nullable ObjectId target) {
        this.target = target;
    }

    /** The checked-out branch of the node's repository, null while HEAD is detached or not known. */
    @Nullable
    public LaneBranch getBranchInfo() {
        return branchInfo;
    }

    public void setBranchInfo(@Nullable LaneBranch branchInfo) {
        this.branchInfo = branchInfo;
    }

    /** The changed files of the node's working tree, as its status lists them. */
    @NotNull
    public List<WorkingTreeFile> getFiles() {
        return files;
    }

    public void setFiles(@NotNull List<WorkingTreeFile> files) {
        // Copied for the same reason as the sets: the list held is unmodifiable and does not
        // follow the argument, and null elements throw.
        this.files = List.copyOf(files);
    }
}
