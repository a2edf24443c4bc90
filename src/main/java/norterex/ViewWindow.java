/*
 * Builds a window shell for a subclass: the constructor schedules open on the UI thread, so
 * settings made in the subclass constructor, such as the title or bounds key, apply when the shell
 * is created. open creates the shell, lets the subclass fill it, packs it, then restores stored
 * bounds. Disposing the shell saves the bounds and notifies the close listeners.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A window that shows a view beside the main window without blocking it. It opens once its subclass is constructed
 * and remembers its bounds in a settings store.
 */
public abstract class ViewWindow {
    private final int style;
    @NotNull
    private final String key;
    @NotNull
    private final UiContext uiContext;
    private final List<CloseListener> closeListeners = new ArrayList<>();
    @NotNull
    private String title = "";
    @Nullable
    private String boundsKey;
    @Nullable
    private SettingsStore boundsStore;
    @Nullable
    private Shell shell;

    protected ViewWindow(int style, @NotNull String key, @NotNull UiContext uiContext) {
        this.style = style;
        this.key = key;
        this.uiContext = uiContext;
        // Deferred so the subclass constructor finishes before createContents runs on the new
        // shell.
        UiThread.runLater(this::open, this);
    }

    protected abstract void createContents(@NotNull Shell shell);

    public void setTitle(@NotNull String title) {
        this.title = title;
        // Before open the title is only stored; open applies it.
        if (shell != null && !shell.isDisposed()) {
            shell.setText(title);
        }
    }

    /** Restores the window's bounds from the store when it opens and stores them when it closes. */
    protected void restoreBounds(@NotNull String key, @NotNull SettingsStore store) {
        // Read only in open, after createContents, so calling this earlier, including from
        // createContents, still takes effect.
        this.boundsKey = key;
        this.boundsStore = store;
    }

    /** The button that closes the window; it is the shell's default button. */
    protected void setCloseButton(@NotNull Button button) {
        button.getShell().setDefaultButton(button);
    }

    public void addCloseListener(@NotNull CloseListener listener) {
        closeListeners.add(listener);
    }

    public void close(int code) {
        if (shell != null && !shell.isDisposed()) {
            // Disposing fires the dispose listener from open, which saves the bounds and informs
            // the close listeners.
            shell.dispose();
        }
    }

    private void open() {
        final Shell parent = uiContext.getShell();
        // Without a usable parent shell the window becomes a top-level shell.
        final Shell window = parent != null && !parent.isDisposed() ? new Shell(parent, style) : new Shell(style);
        shell = window;
        window.setText(title);
        window.setData("dialogKey", key);
        window.setLayout(new GridLayout(1, false));
        createContents(window);
        window.pack();
        final String boundsKey = this.boundsKey;
        final SettingsStore store = this.boundsStore;
        if (boundsKey != null && store != null) {
            final int width = store.getInt(boundsKey + ".width", 0);
            final int height = store.getInt(boundsKey + ".height", 0);
            // A stored width or height of 0, as when nothing was saved yet, keeps the packed size;
            // x and y default to 0.
            if (width > 0 && height > 0) {
                window.setBounds(store.getInt(boundsKey + ".x", 0), store.getInt(boundsKey + ".y", 0), width, height);
            }
        }
        window.addListener(SWT.Dispose, event -> {
            if (boundsKey != null && store != null) {
                final Rectangle bounds = window.getBounds();
                store.setInt(boundsKey + ".x", bounds.x);
                store.setInt(boundsKey + ".y", bounds.y);
                store.setInt(boundsKey + ".width", bounds.width);
                store.setInt(boundsKey + ".height", bounds.height);
            }
            // Iterates a copy so a listener may add listeners during notification.
            for (CloseListener listener : List.copyOf(closeListeners)) {
                listener.closed(event);
            }
        });
        window.open();
    }
}
