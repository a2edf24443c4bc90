package norterex;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Follows the selection of the commit graph: with one commit selected, remembers the branch shown at it (the current
 * one first) and its first note, for the actions on the selection.
 */
final class GraphSelectionListener implements Listener {
  @NotNull private final LogModel graphView;
  @Nullable BranchSelection branchSelection;
  @Nullable NoteEntry noteEntry;

  GraphSelectionListener(@NotNull LogModel graphView) {
    this.graphView = graphView;
  }

  @Override
  public void handleEvent(Event event) {
    branchSelection = null;
    noteEntry = null;
    final List<CommitChange> selected = graphView.getSelectedCommits();
    if (selected.size() != 1) {
      return;
    }
    final CommitChange commit = selected.getFirst();
    CommitEntry shown = null;
    for (CommitEntry entry : commit.getEntries()) {
      if (shown == null || entry.isCurrent()) {
        shown = entry;
      }
    }
    if (shown != null) {
      branchSelection = BranchSelection.create(shown.getBranch(), shown.upstream, false, shown.ahead, shown.behind);
    }
    final Iterator<NoteEntry> notes = commit.getNotes().iterator();
    noteEntry = notes.hasNext() ? notes.next() : null;
  }
}
