package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The context menus of a repository window: they open on its shell and run the actions of its host.
 */
public final class ContextMenu {
    @NotNull
    private final Shell shell;
    @NotNull
    private final ActionHost host;

    private ContextMenu(@NotNull Shell shell, @NotNull ActionHost host) {
        this.shell = shell;
        this.host = host;
    }

    @NotNull
    public static ContextMenu create(@NotNull Shell shell, @NotNull ActionHost host) {
        return new ContextMenu(shell, host);
    }

    @NotNull
    public Shell getShell() {
        return shell;
    }

    @NotNull
    public ActionHost getHost() {
        return host;
    }
}
