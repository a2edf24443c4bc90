/*
 * Shows the current repository's reflog in a table. With no parent composite the table is null,
 * and every method returns early or yields null or an empty result. setRepo refreshes only when
 * the repository object changes or force is set. refresh filters the worktree's reflog entries and
 * carries the old selection over through SelectionCalculator. The intermediate-commit flag is
 * loaded from Preferences and saved back under the same key.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReflogView {

    static final BooleanProp prefixShaOption = new PrefixShaOption();

    private final RefTableView table;

    private final Preferences settings;
    private boolean showIntermediate;
    @Nullable
    private RepositoryModel currentRepo;

    public ReflogView(@NotNull final DateFormats dateFormats, @NotNull final Preferences settings, @Nullable final Composite parent) {
        this.settings = settings;
        if (parent != null) {
            table = new RefTableView(new ReflogEntryRenderer(dateFormats), parent);
            table.setEmptyMessage(() -> "The repository's\nreflog is empty.");
        } else {
            table = null;
        }
        showIntermediate = settings.getBoolean("std.reflog.showIntermediateCommits", false);
    }

    // UI

    @Nullable
    public Control getControl() {
        return table != null ? table.getControl() : null;
    }

    // State

    public void clearSelection() {
        // Forgetting the repository makes the next setRepo call refresh for any repository.
        currentRepo = null;
        if (table == null) return;
        table.clear();
    }

    public void dispose() {
        currentRepo = null;
        if (table == null) return;
        table.getControl().dispose();
    }

    public void setUpdateListener(final Runnable runnable) {
        if (table == null) return;
        table.setUpdateListener(runnable);
    }

    void setRepo(@NotNull final RepositoryModel repo, final boolean force) {
        final RepositoryModel oldRepo = currentRepo;
        currentRepo = repo;
        // Compares by reference, so only a different model object or force triggers a reload.
        if (repo != oldRepo || force) {
            refresh();
        }
    }

    public EntrySelection getSelectedEntries() {
        if (table == null) return EntrySelection.EMPTY;

        final List<RefInfo> selection = table.getSelection();
        // An empty table selection maps to the shared EMPTY instance.
        return selection.size() > 0
               ? new EntrySelection(selection)
               : EntrySelection.EMPTY;
    }

    public PopupProviderSource getShowIntermediateAction() {
        // Each menu build reads the current flag, so the check mark reflects the latest state.
        return () -> commands -> commands.add(
            MenuItems.createCheckItem(
                "Show Intermediate Commits",
                showIntermediate,
                isShown -> {
                    // Stores the negation of the callback argument and persists it before
                    // refreshing, so the table and the saved preference agree.
                    showIntermediate = !isShown;
                    settings.setBoolean("std.reflog.showIntermediateCommits", showIntermediate);
                    refresh();
                }
            )
        );
    }

    private void refresh() {
        if (table == null) return;

        final WorktreeState worktreeState = currentRepo != null ? currentRepo.getWorktreeState() : null;
        // No repository, or one without worktree state, shows the empty message.
        if (worktreeState == null) {
            table.showEmpty();
            return;
        }

        // The old entries and selection are captured before replacement so SelectionCalculator can
        // match them by descriptor to the new entries.
        final List<RefInfo> oldEntries = table.getEntries();
        final List<RefInfo> oldSelection = table.getSelection();
        final List<RefInfo> entries = worktreeState.getReflogEntries().stream()
            .filter(ref -> showIntermediate || !ref.isDetached())
            .toList();
        final Set<RefInfo> selection = SelectionCalculator.computeSelection(
            oldEntries,
            new HashSet<>(oldSelection),
            entries,
            RefInfo::toDescriptor
        );
        table.setEntries(entries, selection);
    }

}
