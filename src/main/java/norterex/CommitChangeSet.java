/*
 * Holds an immutable snapshot of the commit panel's staged and unstaged entries and the optionally
 * selected entry. getEntries merges both sets, and filter tests only the selected entry against a
 * predicate, telling it whether each set holds a file with the same path.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The files the commit panel works on: the staged and the unstaged changes and the file selected among them.
 */
public final class CommitChangeSet {
    /**
     * A shared instance with no files and no selection.
     */
    public static final CommitChangeSet EMPTY = new CommitChangeSet(Set.of(), Set.of(), null);

    @NotNull
    private final Set<StatusEntry> staged;
    @NotNull
    private final Set<StatusEntry> unstaged;
    @Nullable
    private final StatusEntry selected;

    public CommitChangeSet(@NotNull Set<StatusEntry> staged, @NotNull Set<StatusEntry> unstaged, @Nullable StatusEntry selected) {
        // Set.copyOf detaches the sets from the caller's collections and throws on null elements,
        // and the iteration order of its result is unspecified.
        this.staged = Set.copyOf(staged);
        this.unstaged = Set.copyOf(unstaged);
        this.selected = selected;
    }

    @NotNull
    public Set<StatusEntry> getStagedFiles() {
        return staged;
    }

    @NotNull
    public Set<StatusEntry> getUnstagedFiles() {
        return unstaged;
    }

    @Nullable
    public StatusEntry getSelectedEntry() {
        return selected;
    }

    /** All files, the staged ones first. */
    @NotNull
    public List<StatusEntry> getEntries() {
        // The LinkedHashSet keeps an entry that appears in both sets only once, at its staged
        // position, so staged entries all come before the unstaged ones.
        final Set<StatusEntry> entries = new LinkedHashSet<>(staged);
        entries.addAll(unstaged);
        return new ArrayList<>(entries);
    }

    public boolean hasUnmerged() {
        return getEntries().stream().anyMatch(entry -> StatusCode.isUnmerged(entry.getStatus()));
    }

    /** The selected files that the predicate accepts; for the working tree only those changed there. */
    @NotNull
    public Collection filter(@NotNull StatusPredicate predicate, @NotNull ChangeArea area) {
        final List<StatusEntry> matches = new ArrayList<>();
        // The loop runs over at most the selected entry, and over nothing if no entry is selected,
        // or if the area is not INDEX and the selected entry is not among the unstaged ones.
        for (StatusEntry entry : selected != null && (area == ChangeArea.INDEX || unstaged.contains(selected)) ? List.of(selected) : List.<StatusEntry>of()) {
            if (predicate.test(entry.getStatus(), changeIn(staged, entry), changeIn(unstaged, entry))) {
                matches.add(entry);
            }
        }
        return matches;
    }

    @NotNull
    private static ChangeKind changeIn(@NotNull Set<StatusEntry> entries, @NotNull StatusEntry entry) {
        for (StatusEntry other : entries) {
            if (other.getPath().equals(entry.getPath())) {
                return ChangeKind.MODIFIED;
            }
        }
        return ChangeKind.UNMODIFIED;
    }
}
