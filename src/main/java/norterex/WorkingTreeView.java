package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The entries of the working tree that the window shows, to select for staging and diffing.
 */
public final class WorkingTreeView extends TablePanel<RepoEntry> {
    @NotNull
    private final WorkingTreeAdapter adapter;
    @Nullable
    private Lane lane;

    public WorkingTreeView(@NotNull ViewHost host, @NotNull FileTableSettings fileTableSettings, @NotNull WorkingTreeAdapter adapter,
                           @NotNull WorkingTreeFocus focus, @NotNull Preferences preferences, @NotNull DisplaySettings displaySettings) {
        super(host.getParent());
        this.adapter = adapter;
        host.layout(builder -> {
        }, table);
    }

    @NotNull
    @Override
    protected String getText(@NotNull RepoEntry entry) {
        return adapter.getLabel(entry);
    }

    public void addMenu(@NotNull List<Command> menu, @NotNull List<Command> extras) {
        menu.forEach(this::addCommand);
        extras.forEach(this::addCommand);
    }

    public void addFocusListener(@NotNull Runnable listener) {
        table.addListener(SWT.FocusIn, e -> listener.run());
    }

    /** Shows the entry of the lane, and selects it if asked. */
    public void showFile(@NotNull RepoEntry entry, @NotNull Lane lane, boolean select) {
        if (this.lane != lane) {
            this.lane = lane;
            setItems(new ArrayList<>(lane.getEntries()));
        }
        final int index = getItems().indexOf(entry);
        if (select && index >= 0) {
            table.setSelection(index);
            fireSelection();
        }
    }

    /** The selected entries, null when the view shows no repository. */
    @Nullable
    public WorkingTreeSelection getSelection() {
        final List<RepoEntry> selected = getSelectedItems();
        if (lane == null || selected.isEmpty()) {
            return null;
        }
        final List<WorkingTreeSelection.Entry> entries = new ArrayList<>();
        for (RepoEntry entry : selected) {
            entries.add(new WorkingTreeSelection.Entry(FilePath.of(entry.getRef().getPath()), null, null, List.of()));
        }
        return new WorkingTreeSelection(selected.get(0).getRepo(), entries, false, null, null, false);
    }

    public void restoreFocus() {
        if (table.getSelectionCount() == 0 && table.getItemCount() > 0) {
            table.setSelection(0);
        }
        setFocus();
    }
}
