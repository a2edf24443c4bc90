/*
 * Serves two uses, chosen by the constructor. The public constructor keeps an executor and no
 * chooser, so run works. createWithFilter builds the SWT widgets and keeps only the chooser, so
 * run does nothing. run counts the tasks in flight so isIdle can tell when all handed-over work
 * has ended, and dispose stops further runs, drops the listeners and removes the chooser's
 * widgets.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The panel of a repository: in a window it runs the repository's work and tells its listeners; in a dialog it
 * lets the user choose the repository's path.
 */
public class RepositoryPanel {
    private final List<Object> listeners = new ArrayList<>();
    @Nullable
    private final ExecutionSettings executor;
    @Nullable
    private final PathChooser chooser;
    /**
     * Raised before a task goes to the executor and lowered in that task's finally block, so it
     * returns to zero only when every task has ended, even one that threw.
     */
    private int activeTasks;
    private boolean disposed;

    public RepositoryPanel(@Nullable Object statusSupport, @NotNull Progress progress, @NotNull CallbackExecutor owner,
                           @NotNull ExecutionSettings executor) {
        this.executor = executor;
        this.chooser = null;
    }

    private RepositoryPanel(@NotNull PathChooser chooser) {
        this.executor = null;
        this.chooser = chooser;
    }

    @NotNull
    public static RepositoryPanel create(@NotNull String title, boolean editable, @Nullable String description, @NotNull UiContext context,
                                         @NotNull Composite parent) {
        return createWithFilter(title, editable, description, context, null, parent);
    }

    /** A panel with a title, a description and the chooser of the repository's path. */
    @NotNull
    public static RepositoryPanel createWithFilter(@NotNull String title, boolean editable, @Nullable String description, @NotNull UiContext context,
                                                   @Nullable Function<?, ? extends PathFilter> filterFactory, @NotNull Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(1, false));
        panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Without a description, the panel holds only the chooser.
        if (description != null) {
            final Label label = new Label(panel, SWT.WRAP);
            label.setText(description);
            label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        }
        final PathChooser chooser = new PathChooser(title, panel, !editable);
        chooser.getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        return new RepositoryPanel(chooser);
    }

    @NotNull
    public PathFormatter getPathFormatter() {
        return PathFormatter.getInstance();
    }

    @Nullable
    public PathChooser getChooser() {
        return chooser;
    }

    public void addListener(@NotNull Object listener) {
        listeners.add(listener);
    }

    /** Runs repository work in the window's UI thread; the panel is busy until it is done. */
    public void run(@NotNull Runnable task) {
        // A disposed panel ignores the task, and so does a dialog panel, which has no executor.
        if (disposed || executor == null) {
            return;
        }
        // Counted before execute is called, so isIdle is already false while the task waits for
        // its turn.
        activeTasks++;
        executor.execute(ui -> {
            try {
                task.run();
            } finally {
                activeTasks--;
            }
        });
    }

    public boolean isIdle() {
        return activeTasks == 0;
    }

    public void dispose() {
        disposed = true;
        listeners.clear();
        if (chooser != null && !chooser.getControl().isDisposed()) {
            // Disposes the composite that createWithFilter made as the chooser's parent, which in
            // SWT also disposes its children, including the description label.
            chooser.getControl().getParent().dispose();
        }
    }
}
