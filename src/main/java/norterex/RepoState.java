package norterex;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a repository's working tree holds at one moment: its refs and the files that are staged,
 * modified or untracked.
 */
public final class RepoState implements AiClient {
    // The states a repository is in while no snapshot of its working tree is at hand; compared by identity.
    public static final RepoState NONE = new RepoState("none");
    public static final RepoState OPEN = new RepoState("open");
    public static final RepoState LOADED = new RepoState("loaded");
    public static final RepoState READY = new RepoState("ready");
    public static final RepoState NORMAL = new RepoState("normal");
    public static final RepoState ACTIVE = new RepoState("active");
    public static final RepoState LIMITED = new RepoState("limited");
    public static final RepoState BARE = new RepoState("bare");
    public static final RepoState MISSING = new RepoState("missing");
    public static final RepoState DELETED = new RepoState("deleted");

    /**
     * This is non-null only for the named states, which have no node, refs or files; toString
     * shows it.
     */
    @Nullable
    private final String kind;
    @Nullable
    private final RepoNode node;
    @Nullable
    private final IndexFile refs;
    @NotNull
    private final Set<?> untracked;
    @NotNull
    private final Set<?> unstaged;
    @NotNull
    private final Set<?> staged;
    /**
     * This is true only for snapshots from create, whose diff is read from Git when generateBytes
     * runs, not from the stored sets.
     */
    private final boolean live;
    /**
     * Whether staged paths are asked for in the live case.
     */
    private final boolean liveStaged;

    /**
     * {@code withStaged} tells whether staged files were collected; {@code skippedStaged} whether
     * some were seen but not collected; {@code changes} whether any of the sets counts as change.
     */
    public RepoState(@NotNull RepoNode node, @Nullable IndexFile refs, @NotNull Set<?> untracked, @NotNull Set<?> unstaged,
                     @NotNull Set<?> staged, boolean withStaged, boolean skippedStaged, boolean changes) {
        this.kind = null;
        this.node = node;
        this.refs = refs;
        this.untracked = untracked;
        this.unstaged = unstaged;
        // Without collected staged files this is empty, so generateBytes diffs the modified and
        // untracked files instead.
        this.staged = withStaged ? staged : Set.of();
        this.live = false;
        this.liveStaged = false;
    }

    private RepoState(@NotNull String kind) {
        this.kind = kind;
        this.node = null;
        this.refs = null;
        this.untracked = Set.of();
        this.unstaged = Set.of();
        this.staged = Set.of();
        this.live = false;
        this.liveStaged = false;
    }

    /** The state of the node's working tree as it is when asked: the diff is read from Git then. */
    @NotNull
    public static RepoState create(@NotNull RepoNode node, boolean withStaged) {
        final RepoEntry repo = node.getEntry();
        // A node without an entry gets a snapshot with null refs.
        return new RepoState(node, repo != null ? repo.getRefDatabase(node.getKey()) : null, Set.of(), Set.of(), Set.of(), withStaged);
    }

    /** The same, with the files that the last scan found untracked, modified and staged, and the index then. */
    @NotNull
    public static RepoState create(@NotNull RepoNode node, @NotNull IndexFile refs, @NotNull Set<?> untracked, @NotNull Set<?> unstaged, @NotNull Set<?> staged) {
        return new RepoState(node, refs, untracked, unstaged, staged, true);
    }

    private RepoState(@NotNull RepoNode node, @Nullable IndexFile refs, @NotNull Set<?> untracked, @NotNull Set<?> unstaged, @NotNull Set<?> staged, boolean withStaged) {
        this.kind = null;
        this.node = node;
        this.refs = refs;
        this.untracked = untracked;
        this.unstaged = unstaged;
        this.staged = staged;
        this.live = true;
        this.liveStaged = withStaged;
    }

    @Nullable
    public IndexFile getRefs() {
        return refs;
    }

    @NotNull
    public Set<?> getStagedFiles() {
        return staged;
    }

    @NotNull
    public Set<?> getUnstagedFiles() {
        return unstaged;
    }

    @NotNull
    public Set<?> getUntrackedFiles() {
        return untracked;
    }

    @Override
    @NotNull
    public RepoRef getSettings() {
        // Only snapshots carry a node; the named states have none.
        return Assertions.notNull(node);
    }

    @Override
    public void runPrompt(@NotNull String prompt, @NotNull Preferences preferences, @NotNull Runnable onFinish, @NotNull UiContext uiContext) {
        // No prompt is run here; onFinish is still called so that callers waiting on it go on.
        onFinish.run();
    }

    /** The diff of the staged files if there are any, else of the modified and untracked ones. */
    @Override
    @NotNull
    public byte[] generateBytes(@NotNull GitRepository repository, int size, @Nullable Integer contextLines) throws GitException {
        final DiffCommand diff = repository.createPushOperations();
        if (live) {
            final Model model = node != null ? node.getModel() : null;
            if (liveStaged && model != null && model.getHeadId() == null) {
                return diff.getCachedDiffForPaths(List.of(), size, contextLines); // no commit yet: the whole index is staged
            }
            // Staged paths are read from Git now, not taken from the snapshot; if none are staged,
            // the working-tree diff is used with an empty path list, as for the whole index above.
            final List<?> stagedNow = liveStaged ? diff.getModifiedPaths(true, IgnoreMode.ALL) : List.of();
            return !stagedNow.isEmpty() ? diff.getCachedDiffForPaths(stagedNow, size, contextLines) : diff.getDiffForPaths(List.of(), size, contextLines);
        }
        // Staged files win, so modified and untracked files only appear when nothing was staged.
        if (!staged.isEmpty()) {
            return diff.getCachedDiffForPaths(new ArrayList<>(staged), size, contextLines);
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!unstaged.isEmpty()) {
            out.writeBytes(diff.getDiffForPaths(new ArrayList<>(unstaged), size, contextLines));
        }
        for (Object file : untracked) {
            // Output stops once it passes size, and each new file gets only the remaining budget.
            // For example, with size 1000 and 700 bytes written, the next file may add at most
            // 300.
            if (out.size() > size) {
                break;
            }
            out.writeBytes(diff.getDiffForNewFile((ContextRef) file, size - out.size()));
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return kind != null ? kind : "snapshot of " + (refs != null ? refs.getHeadId() : null);
    }
}
