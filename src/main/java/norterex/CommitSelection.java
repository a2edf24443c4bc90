package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits selected in a log: the selected entries (graph nodes and the commits they stand for), the selected
 * branch if any and the paths of the repository.
 */
public final class CommitSelection implements SelectedCommits {
    @NotNull
    private final List<Object> entries;
    @Nullable
    private final BranchSelection branchSelection;
    @Nullable
    private final RepoPaths paths;
    @Nullable
    private final CommitRef fallbackCommit;

    private CommitSelection(@NotNull List<?> entries, @Nullable BranchSelection branchSelection, @Nullable RepoPaths paths, @Nullable CommitRef fallbackCommit) {
        // An immutable copy: later changes to the caller's list do not show here, and List.copyOf
        // rejects null entries.
        this.entries = List.copyOf(entries);
        this.branchSelection = branchSelection;
        this.paths = paths;
        this.fallbackCommit = fallbackCommit;
    }

    @NotNull
    public static CommitSelection create(@NotNull List<?> entries, @Nullable BranchSelection branchSelection, @Nullable RepoPaths paths) {
        CommitRef fallback = null;
        // The first commit in selection order, even when several are selected.
        for (Object entry : entries) {
            if (entry instanceof CommitRef commit) {
                fallback = commit;
                break;
            }
        }
        return new CommitSelection(entries, branchSelection, paths, fallback);
    }

    /** The selected commits. */
    @NotNull
    public List<CommitRef> getItems() {
        // Built anew on each call from the entries, in selection order.
        final List<CommitRef> items = new ArrayList<>();
        for (Object entry : entries) {
            if (entry instanceof CommitRef commit) {
                items.add(commit);
            }
        }
        return items;
    }

    /** The selected graph nodes. */
    @NotNull
    public List<CommitChange> getCommits() {
        final List<CommitChange> commits = new ArrayList<>();
        for (Object entry : entries) {
            if (entry instanceof CommitChange change) {
                commits.add(change);
            }
        }
        return commits;
    }

    /** The only selected graph node, null for none or several. */
    @Nullable
    public CommitChange getChange() {
        final List<CommitChange> commits = getCommits();
        // Null both for no node and for several.
        return commits.size() == 1 ? commits.getFirst() : null;
    }

    /** The only selected commit, null for none or several. */
    @Nullable
    @Override
    public CommitRef getCommit() {
        final List<CommitRef> items = getItems();
        return items.size() == 1 ? items.getFirst() : null;
    }

    /** The id of the only selected commit, null for none or several. */
    @Nullable
    public ObjectId getCommitId() {
        final CommitRef commit = getCommit();
        return commit != null ? commit.getId() : null;
    }

    /** The selected graph nodes. */
    @NotNull
    public List<CommitChange> getChanges() {
        return getCommits();
    }

    /** The commit to work on when not exactly one is selected: the first selected one. */
    @Nullable
    public CommitRef getFallbackCommit() {
        return fallbackCommit;
    }

    @NotNull
    @Override
    public List getRefs() {
        // A fresh list on each call, wrapped so callers cannot change it.
        return Collections.unmodifiableList(getItems());
    }

    @Nullable
    @Override
    public String getTitle() {
        // The message of the only selected commit; null for none or several.
        final CommitRef commit = getCommit();
        return commit != null ? commit.getMessage() : null;
    }

    @NotNull
    public Set<ObjectId> getCommitIds() {
        // Keeps the selection order and drops duplicate ids.
        final Set<ObjectId> ids = new LinkedHashSet<>();
        for (CommitRef commit : getItems()) {
            ids.add(commit.getId());
        }
        return ids;
    }

    /** The branch of the selection, if a branch is selected. */
    @Nullable
    public Branch getBranch() {
        return branchSelection != null ? branchSelection.getRef() : null;
    }

    /** The selected note, if a note is among the selected entries. */
    @Nullable
    public NoteEntry getPath() {
        // The first note among the entries when several are selected.
        for (Object entry : entries) {
            if (entry instanceof NoteEntry note) {
                return note;
            }
        }
        return null;
    }

    @Nullable
    public BranchSelection getBranchSelection() {
        return branchSelection;
    }

    @Nullable
    public RepoPaths getRepoPaths() {
        return paths;
    }
}
