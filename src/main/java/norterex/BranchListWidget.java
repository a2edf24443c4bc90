/*
 * Supplies the row text for a prompted column of branches: each element is cast to Branch and
 * shown by its full name.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class BranchListWidget extends LabelColumnBase {
    BranchListWidget(BranchSelectDialog dialog, String prompt, Composite content) {
        super(prompt, content);
    }

    @NotNull
    protected String branchLabel(@NotNull Branch branch) {
        return branch.getName();
    }

    @Override
    @NotNull
    protected String getText(@NotNull Object element) {
        // Any element that is not a Branch fails here with ClassCastException.
        return this.branchLabel((Branch)element);
    }
}
