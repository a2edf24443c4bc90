/*
 * Asks the window manager to open the repository's path, passing true, as long as the frame it
 * belongs to hasn't been disposed.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * Opens the Log window of a repository of a window.
 */
public final class OpenLogAction implements Runnable {
    @NotNull
    private final BaseRepositoryFrame frame;
    @NotNull
    private final AppContext appContext;
    @NotNull
    private final FileStatus repository;

    public OpenLogAction(@NotNull BaseRepositoryFrame frame, @NotNull AppContext appContext, @NotNull FileStatus repository) {
        this.frame = frame;
        this.appContext = appContext;
        this.repository = repository;
    }

    @Override
    public void run() {
        // Once the frame is disposed, nothing is opened.
        if (!frame.isDisposed()) {
            appContext.getWindowManager().openRepository(repository.getPath().toString(), true);
        }
    }
}
