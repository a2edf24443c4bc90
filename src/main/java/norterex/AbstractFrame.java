package norterex;

import java.util.List;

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
 * A top-level window of the application, listed by the frame manager while it is open.
 * Subclasses call {@link #initialize()} first in their constructor and {@link #finishInitialization()} last.
 */
public abstract class AbstractFrame extends Tool implements ContentFrame, CallbackExecutor {
    private final FrameManager frameManager;
    private final String name;
    /**
     * A method reference, so the dialog parent is looked up on every call; the shell is still null
     * while the constructor runs.
     */
    private final UiContext uiContext = this::getDialogParent;
    private Shell shell;
    @Nullable
    private ToolsContext toolsContext;
    @Nullable
    private Boolean appliedActive;

    protected AbstractFrame(@NotNull FrameManager frameManager, @NotNull String name) {
        // Static because it runs before this object's fields are set; the context keeps the
        // manager passed in.
        super(createToolContext(frameManager), name);
        this.frameManager = frameManager;
        this.name = name;
    }

    /** The tool commands the window offers in its menus and key bindings. */
    protected void setToolsContext(@NotNull ToolsContext toolsContext) {
        this.toolsContext = toolsContext;
    }

    @Nullable
    public ToolsContext getToolsContext() {
        return toolsContext;
    }

    /** The open windows of the application. */
    @NotNull
    public FrameManager getToolManager() {
        return frameManager;
    }

    @NotNull
    protected abstract Control createControl(@NotNull Composite parent);

    @Nullable
    protected Control createToolBar(@NotNull Shell shell) {
        return null;
    }

    @Nullable
    protected Control createBottomBar(@NotNull Shell shell) {
        return null;
    }

    protected void createActions(@NotNull Shell shell) {
    }

    protected void shellCreated(@NotNull Shell shell) {
        WindowStateStore.centre(shell);
    }

    protected void registerKeyBindings(@NotNull Shell shell) {
    }

    protected void registerSettingListeners(@NotNull Shell shell) {
    }

    protected void afterOpen(@NotNull Shell shell) {
    }

    protected void setActive(boolean active) {
    }

    /** Passes the active state to the setter when it changed since last time, or always when forced. */
    protected void applyActive(boolean force, boolean active, @NotNull MainWindowSettings settings, @NotNull java.util.function.Consumer<Boolean> setter) {
        // A null value means nothing has been applied yet, so the first call always reaches the
        // setter.
        if (force || appliedActive == null || appliedActive != active) {
            appliedActive = active;
            setter.accept(active);
        }
    }

    protected void disposeFrame() {
    }

    /** Lets go of what the window shows of its repositories, before it is disposed. */
    protected void reset() {
    }

    @Override
    protected final void initialize() {
        // The shell exists only once this has run, so subclasses must call it before anything that
        // touches the shell.
        shell = new Shell(Display.getDefault(), SWT.SHELL_TRIM);
        shell.addListener(SWT.Close, event -> {
            // Vetoes the platform's close; closeWindow decides, and subclasses may ask first.
            event.doit = false;
            closeWindow(false);
        });
        shell.addListener(SWT.Activate, event -> setActive(true));
        shell.addListener(SWT.Deactivate, event -> setActive(false));
        shell.addListener(SWT.Dispose, event -> {
            // Unlisted before disposeFrame runs, so the frame is gone from the manager even if
            // disposeFrame throws.
            frameManager.remove(this);
            disposeFrame();
            // the last window closed ends the application, as Exit does
            UiThread.asyncExec(() -> {
                if (frameManager.getFrames().isEmpty()) {
                    ShutdownHelper.shutdown();
                }
            });
        });
    }

    protected final void finishInitialization() {
        final GridLayout layout = new GridLayout();
        // No margins, so the bars sit flush against the main control.
        layout.marginWidth = layout.marginHeight = layout.verticalSpacing = 0;
        shell.setLayout(layout);

        // The main control is created first; the bars are moved around it, so the order is tool
        // bar, control, bottom bar whatever the creation order.
        final Control control = createControl(shell);
        control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        createActions(shell);
        final Control toolBar = createToolBar(shell);
        if (toolBar != null) {
            toolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            toolBar.moveAbove(control);
        }
        final Control bottomBar = createBottomBar(shell);
        if (bottomBar != null) {
            bottomBar.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
            bottomBar.moveBelow(control);
        }
        shellCreated(shell);
        registerKeyBindings(shell);
        registerSettingListeners(shell);
    }

    /**
     * Shows the window and lists it with the frame manager; brings it to the front if it is shown already.
     */
    @Override
    public void displayVersion() {
        // An open window is only brought forward; it is neither listed nor opened again.
        if (shell.isVisible()) {
            activate();
            return;
        }
        // Guards against listing twice, e.g. when the tool context's toolOpened already added it.
        if (!frameManager.getFrames().contains(this)) {
            frameManager.add(this);
        }
        shell.open();
        afterOpen(shell);
    }

    /** Opening a frame as a tool shows it as a frame. */
    @Override
    protected void openWindow(@NotNull Shell shell) {
        displayVersion();
    }

    /** Frames ask whether they may close in {@link #closeWindow(boolean)}; a disposed one has nothing left to ask. */
    @NotNull
    @Override
    protected ProceedState getState() {
        return isDisposed() ? ProceedState.PROCEED : ProceedState.CANCEL;
    }

    public void activate() {
        // Restored first so that forceActive brings forward a visible window.
        if (shell.getMinimized()) {
            shell.setMinimized(false);
        }
        shell.forceActive();
    }

    /**
     * Closes the window without asking; subclasses ask first and then call this.
     */
    protected void closeWindow(boolean calledByApp) {
        if (!shell.isDisposed()) {
            shell.dispose();
        }
    }

    @NotNull
    public Shell getShell() {
        return shell;
    }

    @NotNull
    public Shell getWindow() {
        return shell;
    }

    @Override
    @NotNull
    public UiContext getUiContext() {
        return uiContext;
    }

    @NotNull
    public UiContext getCallback() {
        return uiContext;
    }

    public boolean isDisposed() {
        return shell.isDisposed();
    }

    @Override
    public void setTitle(@NotNull String title) {
        super.setTitle(title);
        shell.setText(title);
    }

    // dialogs go on the topmost visible dialog of this window
    @Nullable
    private Shell getDialogParent() {
        if (shell == null || shell.isDisposed()) {
            return null;
        }
        Shell parent = shell;
        // Walks down to the deepest visible child shell; among several visible siblings, the last
        // in getShells order wins.
        for (Shell top = parent; top != null; ) {
            parent = top;
            top = null;
            for (Shell child : parent.getShells()) {
                if (child.isVisible()) {
                    top = child;
                }
            }
        }
        return parent;
    }

    @NotNull
    private static ToolContext createToolContext(@NotNull FrameManager frameManager) {
        return new ToolContext() {
            @NotNull
            @Override
            public UiContext getUiContext() {
                return () -> {
                    final List<ContentFrame> frames = frameManager.getFrames();
                    // Tools go on the last listed frame; null when no frame is open.
                    return frames.isEmpty() ? null : frames.getLast().getUiContext().getShell();
                };
            }

            @Override
            public void toolOpened(@NotNull Tool tool) {
                // Every tool opened through this context must be a ContentFrame, or the cast
                // throws.
                frameManager.add((ContentFrame) tool);
            }

            @Override
            public void toolClosed(@NotNull Tool tool) {
                frameManager.remove((ContentFrame) tool);
            }
        };
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
