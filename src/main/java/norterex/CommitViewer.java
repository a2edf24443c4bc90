package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit message editor of the working tree window, shown in its message tab: the message for the selected
 * repositories; listeners hear when the message gets the focus and of every change of the repositories.
 */
final class CommitViewer {
    @NotNull
    private final AppContext.UsageTracker usageTracker;
    @NotNull
    private final String usageKey;
    /**
     * Iteration works on a snapshot, so a listener may add listeners, or dispose may clear them,
     * while fireChanged runs without a ConcurrentModificationException.
     */
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
    private final List<FileStatus> repositories = new ArrayList<>();
    @Nullable
    private Text text;
    private boolean disposed;

    CommitViewer(@NotNull CommitSettings commitSettings, @NotNull CommandEnvironment environment, @NotNull AppSettings preferencesBus,
                 @NotNull AppContext.UsageTracker usageTracker, @NotNull String usageKey, @NotNull RepoListener.Repositories repositoryManager,
                 @NotNull CommitUtils commitUtils, @NotNull Display display, @NotNull ActionSettings.CommitActionSettings messageOptions,
                 @NotNull UiSettings uiSettings, @NotNull AppContext appContext, @NotNull Shell shell, @NotNull WorkScope scope,
                 @NotNull UiContext uiContext) {
        this.usageTracker = usageTracker;
        this.usageKey = usageKey;
    }

    /** The Git configuration the models of the repositories, as the message sees them, are read with. */
    @NotNull
    GitConfigLocations getBranchContext() {
        return GitClient.getRepoConfig(null);
    }

    /** Whether the editor is gone, so that work done for it is to be dropped. */
    boolean getMessage() {
        return disposed;
    }

    @NotNull
    Control createControl(@NotNull Composite parent) {
        final Text control = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        // Listeners hear of every focus gain as well as of changes to the repositories.
        control.addListener(SWT.FocusIn, event -> fireChanged());
        text = control;
        return control;
    }

    /** The message and its selection, null while the editor has not been built. */
    @Nullable
    EditorText getEditorText() {
        // The editor is null before createControl and is a disposed widget once SWT has destroyed
        // it; both cases count as not built.
        if (text == null || text.isDisposed()) {
            return null;
        }
        final Point selection = text.getSelection();
        // SWT gives the selection as x = start and y = end offsets.
        return EditorText.create(text.getText(), new TextRange(selection.x, selection.y), Text.DELIMITER);
    }

    void putEditorText(@NotNull EditorText message, boolean selected) {
        if (text == null || text.isDisposed()) {
            return;
        }
        text.setText(message.getText());
        // With selected set, the whole new text is selected and the message's own selection is
        // ignored.
        if (selected) {
            text.selectAll();
        } else {
            text.setSelection(message.getSelection().start, message.getSelection().end);
        }
    }

    /** The repositories the message is for. */
    void setRepositories(@NotNull Collection<FileStatus> selected) {
        // The comparison is ordered, so the same repositories in a new order still count as a
        // change and notify listeners.
        if (repositories.equals(new ArrayList<>(selected))) {
            return;
        }
        repositories.clear();
        repositories.addAll(selected);
        fireChanged();
    }

    /** Takes the repositories selected in the window when it is built. */
    void attach(@NotNull FrameSelectionProvider selection) {
        setRepositories(selection.getSelectedRepositories());
    }

    void addChangeListener(@NotNull Runnable listener) {
        changeListeners.add(listener);
    }

    void setMessageVisible(boolean visible) {
        // Usage is counted only when the editor exists and is shown, not when it is hidden.
        if (visible && text != null && !text.isDisposed()) {
            usageTracker.track(usageKey);
            text.setFocus();
        }
    }

    void dispose() {
        // Afterwards getMessage reports true and no listener is told of anything. The Text widget
        // itself is left to its parent.
        disposed = true;
        changeListeners.clear();
    }

    private void fireChanged() {
        for (Runnable listener : changeListeners) {
            listener.run();
        }
    }
}
