package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selected entries together with those of them that a filter accepts.
 */
public final class FilteredSelection {
    @NotNull
    private final SubmoduleCollection selection;
    @NotNull
    private final List<WorkingTreeFile> accepted;

    private FilteredSelection(@NotNull SubmoduleCollection selection, @NotNull List<WorkingTreeFile> accepted) {
        this.selection = selection;
        this.accepted = accepted;
    }

    @NotNull
    public static FilteredSelection of(@NotNull SubmoduleCollection selection, @NotNull SelectionFilter filter) {
        // Filtered once here; the accepted list is unmodifiable and does not follow later changes
        // of the selection's items.
        return new FilteredSelection(selection, selection.getItems().stream().filter(filter::accepts).toList());
    }

    /** Whether one of the selected entries, accepted or not, has one of the states. */
    public boolean containsAny(@NotNull Set<SubmoduleState> states) {
        return selection.hasSubmoduleStateIn(states);
    }

    /** The accepted entries. */
    @NotNull
    public SubmoduleCollection getResult() {
        // A new view on each call: its entries are the accepted ones, but its type is that of the
        // whole selection, even when the filter dropped some entries.
        return new SubmoduleCollection() {
            @NotNull
            @Override
            public Collection getEntries() {
                return accepted;
            }

            @Nullable
            @Override
            public ChangeUtil getType() {
                return selection.getType();
            }
        };
    }
}
