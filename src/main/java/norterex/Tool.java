package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A top-level window of the application. {@link #initialize()} builds it through the hooks: the components, the tool
 * bar of {@link #createContents(Shell)}, the content of {@link #createControl(Composite)}; closing it asks
 * {@link #getState()} whether it may close.
 */
public abstract class Tool implements CommandHost {
    @NotNull
    private final ToolContext context;
    @NotNull
    private final String id;
    @Nullable
    private Shell shell;
    private boolean opened;
    @NotNull
    private String title = "";

    private final Command closeCommand = new ShellCommand(Translations.translate("Close"), 0);
    private final Command fullScreenCommand = new ShellCommand(Translations.translate("Full Screen"), 1);
    private final Command minimizeCommand = new ShellCommand(Translations.translate("Minimize"), 2);
    private final Command zoomCommand = new ShellCommand(Translations.translate("Zoom"), 3);

    protected Tool(@NotNull ToolContext context, @NotNull String id) {
        this.context = context;
        this.id = id;
    }

    @NotNull
    public String getId() {
        return id;
    }

    /** Builds the window. */
    protected void initialize() {
        final Shell newShell = new Shell(Display.getDefault(), SWT.SHELL_TRIM);
        shell = newShell;
        newShell.setData("toolId", id);
        newShell.setText(title);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        newShell.setLayout(layout);
        // the components and the bar may use the content, the bar still shows above it
        final Control content = createControl(newShell);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        createComponents(newShell);
        final Control bar = createContents(newShell);
        if (bar != null) {
            bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            bar.moveAbove(content);
        }
        bindPanel(newShell);
        newShell.addListener(SWT.Close, event -> event.doit = getState() == ProceedState.PROCEED);
        newShell.addListener(SWT.Dispose, event -> {
            disposeResources();
            context.toolClosed(this);
        });
        context.toolOpened(this);
    }

    // ---- hooks ----

    protected void createComponents(@NotNull Shell shell) {
    }

    /** The bar above the content, if any. */
    @Nullable
    protected Control createContents(@NotNull Shell shell) {
        return null;
    }

    @NotNull
    protected abstract Control createControl(@NotNull Composite parent);

    protected void bindPanel(@NotNull Shell shell) {
    }

    protected void openWindow(@NotNull Shell shell) {
        WindowStateStore.centre(shell);
        shell.open();
        setVisibleState(true);
    }

    protected void setVisibleState(boolean visible) {
        final Shell current = getShell();
        if (current != null && !current.isDisposed()) {
            current.setVisible(visible);
        }
    }

    /** Frees what the window holds beyond its widgets; called when it is disposed. */
    protected void disposeResources() {
    }

    /** Whether the window may close now. */
    @NotNull
    protected abstract ProceedState getState();

    // ---- window ----

    /** Opens the window the first time, later brings it to the front; with focus it also takes the keyboard focus. */
    public void activate(boolean focus) {
        final Shell current = getShell();
        if (current == null || current.isDisposed()) {
            return;
        }
        if (!opened) {
            opened = true;
            openWindow(current);
        } else {
            if (current.getMinimized()) {
                current.setMinimized(false);
            }
            current.setVisible(true);
        }
        if (focus) {
            current.forceActive();
        }
    }

    public void close() {
        final Shell current = getShell();
        if (current != null && !current.isDisposed()) {
            current.close();
        }
    }

    @Nullable
    public Shell getShell() {
        return shell;
    }

    @NotNull
    public UiContext getUiContext() {
        return () -> shell != null && !shell.isDisposed() ? shell : context.getUiContext().getShell();
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    public void setTitle(@NotNull String title) {
        this.title = title;
        if (shell != null && !shell.isDisposed()) {
            shell.setText(title);
        }
    }

    public void setModified(boolean modified) {
        final Shell current = getShell();
        if (current != null && !current.isDisposed()) {
            current.setModified(modified);
        }
    }

    /**
     * Lays out the content between an optional bar above and an optional bar below it in the parent.
     */
    protected void createContentLayout(@NotNull Control content, @Nullable Control top, @Nullable Control bottom,
                                       @NotNull Composite parent) {
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        parent.setLayout(layout);
        if (top != null) {
            top.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            top.moveAbove(content);
        }
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        if (bottom != null) {
            bottom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            bottom.moveBelow(content);
        }
    }

    @NotNull
    public Command getCloseCommand() {
        return closeCommand;
    }

    @NotNull
    public Command getFullScreenCommand() {
        return fullScreenCommand;
    }

    @NotNull
    public Command getMinimizeCommand() {
        return minimizeCommand;
    }

    @NotNull
    public Command getZoomCommand() {
        return zoomCommand;
    }

    /** Closes (0), toggles full screen (1), minimizes (2) or toggles the maximized state (3) of the window. */
    private final class ShellCommand extends Command {
        private final int operation;

        ShellCommand(@NotNull String label, int operation) {
            super(label);
            this.operation = operation;
        }

        @Override
        protected void execute() {
            final Shell current = getShell();
            if (current == null || current.isDisposed()) {
                return;
            }
            switch (operation) {
                case 0 -> current.close();
                case 1 -> current.setFullScreen(!current.getFullScreen());
                case 2 -> current.setMinimized(true);
                default -> current.setMaximized(!current.getMaximized());
            }
        }
    }
}
