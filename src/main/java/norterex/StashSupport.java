/*
 * Checks whether a working-tree selection holds stashable changes and, if so, asks the user and
 * queues a stash save for the matching files. A file matches when its working-tree state is
 * modified, removed or missing, or its index state is added or modified. The keep-index choice is
 * remembered in the preferences between runs.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Stashes the files selected in the working tree view.
 */
public final class StashSupport {
    private static final Set<WorkingTreeState> STASHABLE_STATES = Set.of(WorkingTreeState.MODIFIED, WorkingTreeState.REMOVED, WorkingTreeState.MISSING);
    private static final Set<IndexState> STASHABLE_INDEX_STATES = Set.of(IndexState.ADDED, IndexState.MODIFIED);
    private static final String KEEP_INDEX_KEY = "stash.keepIndex";

    private StashSupport() {
    }

    public static boolean canStash(@NotNull WorkingTreeSelection selection) {
        return selection.hasSelection() && (selection.containsAnyState(STASHABLE_STATES) || selection.containsAnyIndexState(STASHABLE_INDEX_STATES));
    }

    public static void stash(@NotNull WorkingTreeSelection selection, @NotNull RefreshSink queue, @NotNull Preferences preferences, @NotNull UiContext uiContext) {
        // A path matches if either test holds; a null state simply fails its own test.
        final Collection<FilePath> paths = selection.collect((path, workingTreeState, indexState) ->
                                                                 workingTreeState != null && STASHABLE_STATES.contains(workingTreeState)
                                                                 || indexState != null && STASHABLE_INDEX_STATES.contains(indexState),
                                                             TraversalMode.RECURSIVE);
        // Nothing matched, so no dialog is shown.
        if (paths.isEmpty()) {
            return;
        }

        final ConfirmDialog dialog = new ConfirmDialog("sgStashSelection", "Stash Selection", "Do you want to stash the changes of the selected files?", null, "Stash", true, uiContext);
        // The checkbox starts from the last stored choice, or unchecked when none is stored.
        dialog.addCheckBox("Keep staged changes in the working tree", preferences.getBoolean(KEEP_INDEX_KEY, false));
        if (dialog.open() != ConfirmDialog.CONFIRM) {
            return;
        }

        final boolean keepIndex = dialog.isChecked();
        // The choice is stored only after confirmation, so cancelling leaves the previous value in
        // place.
        preferences.putBoolean(KEEP_INDEX_KEY, keepIndex);
        final List<NodeInfo> files = new ArrayList<>();
        for (FilePath path : paths) {
            // Every path is paired with the selection's repository.
            files.add(new NodeInfo(selection.getRepository(), path));
        }
        queue.execute(new StashSaveOperation(files, keepIndex, false, null), new TaskOptions("Save Stash"));
    }
}
