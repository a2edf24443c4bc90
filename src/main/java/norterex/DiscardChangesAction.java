/*
 * Decides when discarding applies to the current file selection. When run, it either hands special
 * paths straight to DiscardHelper or opens a confirmation dialog. The dialog's outcome goes to
 * DiscardConfirmHandler, which receives both change collections gathered here. The two state sets
 * drive both the enablement check and the path collection.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class DiscardChangesAction extends FilteredAction {
  /**
   * Working-tree states that count as discardable local changes.
   */
  private static final Set<WorkingTreeState> ALL_DISCARDABLE_TYPES = Set.of(WorkingTreeState.MODIFIED, WorkingTreeState.REMOVED, WorkingTreeState.MISSING);
  /**
   * Index states that make an entry discardable in staged mode, or when an entry has no
   * working-tree state.
   */
  private static final Set<IndexState> UNTRACKED_DISCARDABLE_TYPES = Set.of(IndexState.ADDED, IndexState.MODIFIED);

  public DiscardChangesAction(ActionHost host) {
    super(host);
  }

  @Override
  protected boolean matches(@NotNull FilterTarget selection) {
    if (!selection.hasSelection()) {
      return false;
    }
    // In staged mode the selection must be index-only and hold an added or modified index entry.
    // Otherwise any modified, removed, missing or untracked working-tree entry enables the action.
    if (selection.isStagedMode()) {
      return selection.isIndexOnly() && selection.containsAnyIndexState(UNTRACKED_DISCARDABLE_TYPES);
    } else {
      return selection.containsAnyState(ALL_DISCARDABLE_TYPES) || selection.containsAnyState(Set.of(WorkingTreeState.UNTRACKED));
    }
  }

  @Override
  protected void perform(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    final AppContext appContext = actionContext.getAppContext();
    final WorkingTreeSelection selection = context.getFileSelection();
    final Set paths = DiscardHelper.findSpecialPaths(selection);
    // Finding any special path takes the direct DiscardHelper route and skips the confirmation
    // dialog entirely.
    if (paths.size() >= 1) {
      DiscardHelper.discard(actionContext.getWindow(), appContext, paths, actionContext.getGitContext());
    } else {
      // With true, untracked entries are gathered too, so this collection is a superset of the one
      // below. For example, two modified files plus one untracked file give sizes three and two.
      final Collection trackedChanges = collectChanges(selection, true);
      final Collection untrackedFiles = collectChanges(selection, false);
      // True exactly when the selection holds at least one untracked entry, since only then is the
      // first collection larger.
      final boolean checkDeleteUntracked = trackedChanges.size() > untrackedFiles.size();
      final boolean showUntrackedOption = untrackedFiles.size() > 0;
      // If discardable changes exist and untracked entries are present, it asks to discard and
      // delete; without untracked entries it asks only to discard; with no discardable changes it
      // asks only to delete untracked files.
      final String confirmMessage = showUntrackedOption ?
                                        (checkDeleteUntracked ?
                                            "Do you want to discard local changes and delete untracked files?" :
                                            "Do you want to discard local changes?"
                                        ) : "Do you want to delete untracked files?";

      final DiscardDialog dialog = new DiscardDialog(confirmMessage, checkDeleteUntracked, showUntrackedOption, actionContext.getAppContext().getPreferences(), getUiContext());
      dialog.open();
      dialog.setOnConfirm(new DiscardConfirmHandler(this, dialog, trackedChanges, untrackedFiles, actionContext, selection.getRepository()));
    }
  }

  /**
   * Filters the selection recursively. A working-tree state takes precedence over the index state,
   * untracked entries pass only when trackedChanges is true, and entries with neither state are
   * skipped.
   */
  private Collection collectChanges(WorkingTreeSelection selection, boolean trackedChanges) {
    return selection.collect((path, workingTreeState, indexState) -> {
      if (workingTreeState != null) {
        if (trackedChanges && workingTreeState == WorkingTreeState.UNTRACKED) {
          return true;
        }
        return ALL_DISCARDABLE_TYPES.contains(workingTreeState);
      } else if (indexState != null) {
        return UNTRACKED_DISCARDABLE_TYPES.contains(indexState);
      } else {
        return false;
      }
    }, TraversalMode.RECURSIVE);
  }
}
