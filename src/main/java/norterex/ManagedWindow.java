/*
 * Each call to show builds a new resizable shell, under the parent if one was set, filled with a
 * list of each working directory's string form. It passes the shell to onShellCreated before
 * opening it. Disposing the shell calls onDispose, which forgets it, so bringToFront acts only
 * between those two calls.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modeless window listing working directories; subclasses hear when its shell is created and disposed.
 */
public abstract class ManagedWindow {
    @NotNull
    protected final DialogKey dialogKey;
    @NotNull
    private final List<?> workdirs;
    @NotNull
    protected final DialogCallback callback;
    /**
     * Read only by show, so it must be set before show to take effect.
     */
    @Nullable
    private Shell parent;
    @Nullable
    private Shell shell;

    protected ManagedWindow(@NotNull DialogKey key, @NotNull List<?> workdirs, @NotNull DialogCallback callback) {
        this.dialogKey = key;
        this.workdirs = workdirs;
        this.callback = callback;
    }

    public void setParent(@Nullable Shell parent) {
        this.parent = parent;
    }

    public void show() {
        final Shell window = parent != null ? new Shell(parent, SWT.SHELL_TRIM) : new Shell(Display.getDefault(), SWT.SHELL_TRIM);
        window.setText(dialogKey.title);
        window.setLayout(new GridLayout());
        final org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(window, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
        list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (Object workdir : workdirs) {
            list.add(String.valueOf(workdir));
        }
        window.addListener(SWT.Dispose, event -> onDispose());
        // An override that skips super leaves shell null, and bringToFront then does nothing.
        onShellCreated(window);
        window.setSize(500, 300);
        window.open();
    }

    public void bringToFront() {
        // Does nothing before show or once the shell is disposed.
        if (shell != null && !shell.isDisposed()) {
            shell.setMinimized(false);
            shell.forceActive();
        }
    }

    protected void onShellCreated(@NotNull Shell shell) {
        this.shell = shell;
    }

    protected void onDispose() {
        shell = null;
    }
}
