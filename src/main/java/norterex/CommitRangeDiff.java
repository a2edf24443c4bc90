/*
 * Represents the diff between two commits held in a DiffDirectionChoice. It serves both as the
 * subject of the diff and as a single diff source. The new commit and the base are read from the
 * stored range, and no ancestor list is supplied.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitRangeDiff implements DiffSubject, DiffSource {
    @NotNull
    final DiffDirectionChoice range;

    /**
     * Builds the range from the two commits with DiffDirectionChoice.of; any GitException it
     * throws reaches the caller.
     */
    public static CommitRangeDiff of(@NotNull CommitInfo4 base, @NotNull CommitInfo4 newCommit, @NotNull Repository2 repository) throws GitException {
        DiffDirectionChoice range = DiffDirectionChoice.of(base, newCommit, repository);
        return new CommitRangeDiff(range);
    }

    CommitRangeDiff(@NotNull DiffDirectionChoice range) {
        this.range = range;
    }

    @Override
    public @NotNull List getChanges() {
        // Returns a one-element list holding this object, so the range acts as its own single diff
        // source.
        List changes = List.of(this);
        if (changes == null) {
            throw new IllegalStateException();
        }
        return changes;
    }

    @Override
    public @NotNull CommitInfo4 getNewCommit() {
        CommitInfo4 newCommit = this.range.getNewCommit();
        // Fails with IllegalStateException when the range holds no new commit, which keeps the
        // NotNull contract.
        if (newCommit == null) {
            throw new IllegalStateException();
        }
        return newCommit;
    }

    @Override
    public @Nullable List getAncestors() {
        // Always null, because a two-commit range carries no ancestor list.
        return null;
    }

    @Override
    public @Nullable CommitInfo4 getBase() {
        return this.range.getBase();
    }

    @Override
    public String describe() {
        return "diff between both commits";
    }
}
