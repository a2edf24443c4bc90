/*
 * Holds what the repository file monitors are configured with: two refresh settings and the temp
 * directory, scheduler, settings source and executor given to create. The two settings are read
 * from their boolean properties on each call. It also tells which operation a repository is in the
 * middle of, judged from marker files in its Git directory.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executor;

import com.miratra.norterex.SettingsSource;
import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings of the file monitors that trigger the refresh of repositories.
 */
public final class MonitorConfig extends RefreshCallbacks implements RepositoryStateMap {
    /**
     * Static, so every instance reads the same enabled and paused settings.
     */
    private static final BooleanProperty enabledProp = new EnabledProp();
    private static final BooleanProperty pausedProp = new PausedProp();

    @NotNull
    public static MonitorConfig create(@NotNull Path tempDir, @NotNull Object scheduler, @NotNull SettingsSource source, @NotNull String threadNamePrefix, @NotNull Executor executor) {
        return new MonitorConfig(tempDir, scheduler, source, threadNamePrefix, executor);
    }

    private final Path tempDir;
    private final Object scheduler;
    private final SettingsSource source;
    private final String threadNamePrefix;
    private final Executor executor;

    private MonitorConfig(@NotNull Path tempDir, @NotNull Object scheduler, @NotNull SettingsSource source, @NotNull String threadNamePrefix, @NotNull Executor executor) {
        this.tempDir = tempDir;
        this.scheduler = scheduler;
        this.source = source;
        this.threadNamePrefix = threadNamePrefix;
        this.executor = executor;
    }

    public boolean isEnabled() {
        return enabledProp.getValue();
    }

    public boolean isPaused() {
        return pausedProp.getValue();
    }

    @NotNull
    public Path getTempDir() {
        return tempDir;
    }

    @NotNull
    public Object getScheduler() {
        return scheduler;
    }

    @NotNull
    public SettingsSource getSource() {
        return source;
    }

    @NotNull
    public Executor getExecutor() {
        return executor;
    }

    /** The operation the repository at the path is in the middle of, as its Git directory shows; null when none. */
    @Nullable
    @Override
    public RepositoryState getState(@NotNull Path path, boolean includeParents) {
        // With includeParents the loop climbs toward the file system root until it reaches a
        // directory holding a .git directory; without it only the path itself is checked. For
        // example, for /r/src with parents, /r/src/.git is missing, so /r/.git is checked next.
        for (Path dir = path; dir != null; dir = includeParents ? dir.getParent() : null) {
            final Path gitDir = dir.resolve(".git");
            if (!Files.isDirectory(gitDir)) {
                continue;
            }
            // A .git directory without HEAD is taken as a clone that is still being written.
            if (!Files.exists(gitDir.resolve("HEAD"))) {
                return RepositoryState.CLONING;
            }
            // The checks run in this order, so a Git directory holding both MERGE_HEAD and a
            // rebase directory reports MERGING.
            if (Files.exists(gitDir.resolve("MERGE_HEAD"))) {
                return RepositoryState.MERGING;
            }
            if (Files.isDirectory(gitDir.resolve("rebase-merge")) || Files.isDirectory(gitDir.resolve("rebase-apply"))) {
                return RepositoryState.REBASING;
            }
            if (Files.exists(gitDir.resolve("CHERRY_PICK_HEAD"))) {
                return RepositoryState.CHERRY_PICKING;
            }
            if (Files.exists(gitDir.resolve("REVERT_HEAD"))) {
                return RepositoryState.REVERTING;
            }
            if (Files.exists(gitDir.resolve("BISECT_LOG"))) {
                return RepositoryState.BISECTING;
            }
            // The first .git directory found decides; when it has none of the markers, the parent
            // directories are not checked.
            return null;
        }
        return null;
    }

    static final class EnabledProp extends @QPropDescB(key = "refresh.fileMonitor", def = true, needsRestart = false, desc = "If set to `false`, file system changes do not trigger a refresh.") BooleanProperty {
    }

    static final class PausedProp extends @QPropDescB(key = "refresh.fileMonitorPaused", def = false, needsRestart = false, desc = "If set to `true`, refreshes triggered by file system changes are held back.") BooleanProperty {
    }
}
