package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The tab of the working tree window that shows its commit message editor.
 */
final class MessageTab extends TabView {
    @NotNull
    private final WorkingTreeFrame frame;

    MessageTab(@NotNull WorkingTreeFrame frame, @NotNull String id, @NotNull String title, @NotNull TabSelection tabSelection) {
        super(id, title, tabSelection);
        this.frame = frame;
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        return frame.commitViewer.createControl(parent);
    }
}
