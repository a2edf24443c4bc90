/*
 * Combo column that shows branches, rendering the remote-head entry as "<remote head>" and any
 * other branch by its name.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class RemoteBranchCombo extends LabelColumnBase {

    RemoteBranchCombo( SubmodulePathPage page, String label, Composite content ) {
        super( label, content );
    }

    @Override
    @NotNull
    protected String getText( @NotNull Object item ) {
        // Items must be Branch objects; anything else fails the cast.
        return getBranchLabel( (Branch)item );
    }

    @NotNull
    protected String getBranchLabel( @NotNull Branch branch ) {
        return branch.isRemoteHead() ? "<remote head>" : branch.getName();
    }
}
