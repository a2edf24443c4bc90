package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Selected files and submodules of a working tree, with questions about their states.
 */
public interface SubmoduleCollection {
    /** The selected entries, each an {@link WorkingTreeFile}. */
    @NotNull
    Collection getEntries();

    /** The kind of the selected entries if they share one. */
    @Nullable
    ChangeUtil getType();

    /**
     * The cast is unchecked. An entry that is not a WorkingTreeFile fails only when an element is
     * read as one.
     */
    @NotNull
    default Collection<WorkingTreeFile> getItems() {
        return (Collection<WorkingTreeFile>) getEntries();
    }

    /** The handles of the selected entries. */
    @NotNull
    default List<Ref> getNodes() {
        // The list is unmodifiable and has the order of the entries.
        return getItems().stream().map(WorkingTreeFile::getRef).toList();
    }

    @NotNull
    default List<Ref> getNodeHandles() {
        return getNodes();
    }

    @NotNull
    default List<Ref> getFiles() {
        return getNodes();
    }

    default boolean isEmpty() {
        return getEntries().isEmpty();
    }

    default boolean isNotEmpty() {
        return !isEmpty();
    }

    default boolean isSingle() {
        return getEntries().size() == 1;
    }

    /** The only entry, or null if none or several are selected. */
    @Nullable
    default WorkingTreeFile getSingleEntry() {
        return isSingle() ? getItems().iterator().next() : null;
    }

    @Nullable
    default WorkingTreeFile getEntry() {
        return getSingleEntry();
    }

    @Nullable
    default WorkingTreeFile getInfo() {
        return getSingleEntry();
    }

    /**
     * With a mixed selection both isTracked and isUntracked are true; with an empty one both are
     * false.
     */
    default boolean isTracked() {
        return getItems().stream().anyMatch(entry -> !FileState.isIgnorable(entry.getWtType()));
    }

    default boolean isUntracked() {
        return getItems().stream().anyMatch(entry -> FileState.isIgnorable(entry.getWtType()));
    }

    default boolean hasUnsupported() {
        return getItems().stream().anyMatch(entry -> entry.getWtType() == FileState.UNSUPPORTED);
    }

    /** Whether an entry has one of the working tree states. */
    default boolean hasAnyFlag(@NotNull Set flags) {
        return getItems().stream().anyMatch(entry -> flags.contains(entry.getWtType()));
    }

    default boolean hasIndexStateIn(@NotNull Set states) {
        return getItems().stream().anyMatch(entry -> states.contains(entry.getIndexType()));
    }

    default boolean hasStateIn(@NotNull Set states) {
        // Entries without a state never match.
        return getItems().stream().anyMatch(entry -> entry.getState() != null && states.contains(entry.getState()));
    }

    default boolean hasSubmoduleStateIn(@NotNull Set<SubmoduleState> states) {
        return hasStateIn(states);
    }

    default boolean hasAnyState(@NotNull Set entryTypes) {
        return anyEntryTypeIn(entryTypes);
    }

    default boolean anyEntryTypeIn(@NotNull Set entryTypes) {
        return getItems().stream().anyMatch(entry -> entryTypes.contains(entry.getEntryType()));
    }

    default boolean allEntryTypesIn(@NotNull Set entryTypes) {
        // True for an empty selection, while anyEntryTypeIn is false for one.
        return getItems().stream().allMatch(entry -> entryTypes.contains(entry.getEntryType()));
    }
}
