package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Follows the refs of the repository while the log graph is built: which ref targets the graph has reached.
 */
public final class RefObserver {
    @NotNull
    private final Set<ObjectId> pending;
    @NotNull
    private final PooledRepository repository;
    @NotNull
    private final NoteFinder notes;

    public RefObserver(@NotNull Model model, @NotNull PooledRepository repository, @Nullable GraphHook hook) {
        // Starts with the heads of the ref state. Each added node removes its commit, so an empty
        // set means every head is in the graph.
        pending = new HashSet<>(model.getRefState().getHeads());
        this.repository = repository;
        // Notes are collected once, when the observer is created.
        notes = NoteMatches.collect(repository.getRepository(), model.getRefState().getRefDatabase(), model.getNotes(), NoteMatches.showInvisibleNotes.getValue());
    }

    /** Reads the commit and the notes of the added node, for its row. */
    public void nodeAdded(@NotNull CommitChange node) throws GitException {
        // Removed before the reads, so a read that fails still counts the commit as reached.
        // Removing a commit that is no ref head changes nothing.
        pending.remove(node.getCommitId());
        node.setCommitInfo(repository.readCommit(node.getCommitId()));
        node.setNotes(notes.findNotes(node.getCommitId()));
    }

    /** Whether the graph holds the commits of all refs. */
    public boolean isAllRefsReached() {
        return pending.isEmpty();
    }
}
