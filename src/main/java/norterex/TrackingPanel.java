/*
 * Lists the entries of a lane in a table and, when exactly one row is selected, asks the handler
 * to show that entry for the current lane. Setting the lane replaces the rows; a null lane empties
 * the table and makes selection do nothing.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The submodules of the repository node that have changes; choosing one shows it in the working tree view.
 */
public final class TrackingPanel extends TablePanel<RepoEntry> {
    @FunctionalInterface
    public interface FileHandler {
        void show(@NotNull RepoEntry entry, @NotNull Lane lane, boolean select);
    }

    @NotNull
    private final WorkingTreeAdapter adapter;
    @Nullable
    private Lane lane;

    public TrackingPanel(@NotNull Composite parent, @NotNull WorkingTreeAdapter adapter, @NotNull FileHandler handler) {
        super(parent);
        this.adapter = adapter;
        addSelectionListener(() -> {
            final List<RepoEntry> selected = getSelectedItems();
            // Selections of several rows or of none, and a missing lane, do nothing.
            if (lane != null && selected.size() == 1) {
                handler.show(selected.get(0), lane, true);
            }
        });
    }

    @NotNull
    @Override
    protected String getText(@NotNull RepoEntry entry) {
        return adapter.getLabel(entry);
    }

    public void setLane(@Nullable Lane lane) {
        this.lane = lane;
        // The entries are copied into a new list, so the table gets a list of its own.
        setItems(lane != null ? new ArrayList<>(lane.getEntries()) : List.of());
    }

    public void setMenus(@NotNull List<Command> menu, @NotNull List<Command> extras) {
        // The main commands are added first and the extras after them, each list in its own order.
        menu.forEach(this::addCommand);
        extras.forEach(this::addCommand);
    }
}
