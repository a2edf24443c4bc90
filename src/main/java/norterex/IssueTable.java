package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The table of the issues ({@link StateEntry}) a user chooses from.
 */
public class IssueTable extends ParentControl {
    public IssueTable(boolean multiSelection, @NotNull Composite parent) {
        super(multiSelection, parent);
    }

    public int getIssueCount() {
        return getItems().size();
    }

    @NotNull
    public List<StateEntry> getSelectedIssues() {
        return (List<StateEntry>) getSelectedItems();
    }
}
