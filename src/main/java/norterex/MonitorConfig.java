package norterex;

import java.nio.file.Path;
import java.util.concurrent.Executor;

import com.miratra.norterex.SettingsSource;
import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;
import org.jetbrains.annotations.NotNull;

/**
 * Settings of the file monitors that trigger the refresh of repositories.
 */
public final class MonitorConfig extends RefreshCallbacks {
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

    static final class EnabledProp extends @QPropDescB(key = "refresh.fileMonitor", def = true, needsRestart = false, desc = "If set to `false`, file system changes do not trigger a refresh.") BooleanProperty {
    }

    static final class PausedProp extends @QPropDescB(key = "refresh.fileMonitorPaused", def = false, needsRestart = false, desc = "If set to `true`, refreshes triggered by file system changes are held back.") BooleanProperty {
    }
}
