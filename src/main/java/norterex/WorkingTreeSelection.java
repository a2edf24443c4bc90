package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The entries selected in the working tree view with their working tree and index states; a selected directory holds
 * the entries below it.
 */
public final class WorkingTreeSelection implements FilterTarget {

  /** A selected path with its working tree state (null if unchanged) and index state (null if not staged). */
  public record Entry(@NotNull FilePath path, @Nullable WorkingTreeState workingTreeState,
                      @Nullable IndexState indexState, @NotNull List<Entry> children) {
    @NotNull
    public FilePath getPath() {
      return path;
    }
  }

  @FunctionalInterface
  public interface EntryFilter {
    boolean accept(@NotNull FilePath path, @Nullable WorkingTreeState workingTreeState, @Nullable IndexState indexState);
  }

  @NotNull
  private final RepoRef repository;
  @NotNull
  private final List<Entry> entries;
  private final boolean stagedMode;
  private final boolean filtered;
  @Nullable
  private final HeadInfo headInfo;
  @Nullable
  private final Object focusedItem;

  /**
   * @param focusedItem the row of the view that has the focus, e.g. a commit shown in the working tree view
   * @param filtered    whether the view hides files because of a filter
   */
  public WorkingTreeSelection(@NotNull RepoRef repository, @NotNull List<Entry> entries, boolean stagedMode, @Nullable HeadInfo headInfo,
                              @Nullable Object focusedItem, boolean filtered) {
    this.repository = repository;
    this.entries = List.copyOf(entries);
    this.stagedMode = stagedMode;
    this.filtered = filtered;
    this.headInfo = headInfo;
    this.focusedItem = focusedItem;
  }

  /** The repository the working tree view shows. */
  @NotNull
  public RepoRef getRepository() {
    return repository;
  }

  public int getCount() {
    return entries.size();
  }

  @NotNull
  public List<Entry> getItems() {
    return entries;
  }

  @Override
  public boolean isFiltered() {
    return filtered;
  }

  /** The paths of the selected entries. */
  @NotNull
  @Override
  public List<FilePath> getFiles() {
    final List<FilePath> files = new ArrayList<>();
    for (Entry entry : entries) {
      files.add(entry.path());
    }
    return files;
  }

  @Nullable
  public Object getFocusedItem() {
    return focusedItem;
  }

  @Nullable
  @Override
  public RefContainer getContainer() {
    return focusedItem instanceof RefContainer container ? container : null;
  }

  /** The row that has the focus when only one entry is selected. */
  @Nullable
  @Override
  public Object get() {
    return isSingleSelection() ? focusedItem : null;
  }

  /** The file of the focused row, e.g. the file of a repository. */
  @Nullable
  @Override
  public Object getFile() {
    return focusedItem instanceof RepositoryFile file ? file : null;
  }

  /** Whether the focused row is a file, which can be reverted. */
  public boolean canRevert() {
    return focusedItem instanceof FileNode;
  }

  @Override
  public boolean hasSelection() {
    return !entries.isEmpty();
  }

  @Override
  public boolean isSingleSelection() {
    return entries.size() == 1;
  }

  @Nullable
  public Entry getSelectedEntry() {
    return entries.isEmpty() ? null : entries.getFirst();
  }

  /** Whether the selection was made in the staged (index) part of the view. */
  @Override
  public boolean isStagedMode() {
    return stagedMode;
  }

  @Nullable
  @Override
  public HeadInfo getHeadInfo() {
    return headInfo;
  }

  /** Whether all selected entries are changed in the index only. */
  @Override
  public boolean isIndexOnly() {
    for (Entry entry : entries) {
      if (entry.indexState() == null || entry.workingTreeState() != null) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean containsAnyState(@NotNull Set<WorkingTreeState> states) {
    return !collect((path, workingTreeState, indexState) -> workingTreeState != null && states.contains(workingTreeState),
                    TraversalMode.RECURSIVE).isEmpty();
  }

  @Override
  public boolean containsAnyIndexState(@NotNull Set<IndexState> states) {
    return !collect((path, workingTreeState, indexState) -> indexState != null && states.contains(indexState),
                    TraversalMode.RECURSIVE).isEmpty();
  }

  /**
   * The paths of the entries the filter accepts; with {@link TraversalMode#RECURSIVE} also those below selected
   * directories.
   */
  @NotNull
  public Collection<FilePath> collect(@NotNull EntryFilter filter, @NotNull TraversalMode mode) {
    final List<FilePath> result = new ArrayList<>();
    collect(entries, filter, mode == TraversalMode.RECURSIVE, result);
    return result;
  }

  private static void collect(@NotNull List<Entry> entries, @NotNull EntryFilter filter, boolean recursive,
                              @NotNull List<FilePath> result) {
    for (Entry entry : entries) {
      if (filter.accept(entry.path(), entry.workingTreeState(), entry.indexState())) {
        result.add(entry.path());
      }
      if (recursive) {
        collect(entry.children(), filter, true, result);
      }
    }
  }
}
