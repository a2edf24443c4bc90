package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What is selected in the current view: the files of a table that may be filtered, or the entry or ref container
 * that is selected alone.
 */
public interface FilterTarget extends FileItem {
    /** Whether the table hides files because of a filter. */
    boolean isFiltered();

    @NotNull
    List<FilePath> getFiles();

    /** The only selected branch, tag or commit, null for none or several. */
    @Nullable
    RefContainer getContainer();

    /** The only selected entry, null for none or several. */
    @Nullable
    Object get();

    boolean hasSelection();

    boolean isSingleSelection();

    /** Whether the selection was made in the staged (index) part of the view. */
    boolean isStagedMode();

    /** Whether all selected entries are changed in the index only. */
    boolean isIndexOnly();

    boolean containsAnyState(@NotNull Set<WorkingTreeState> states);

    boolean containsAnyIndexState(@NotNull Set<IndexState> states);

    @Nullable
    HeadInfo getHeadInfo();
}
