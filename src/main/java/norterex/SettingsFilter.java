package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public enum SettingsFilter implements Executor {
    /** Runs each task right away in the calling thread. */
    NONE;

    @Override
    public void execute(@NotNull final Runnable command) {
        command.run();
    }
}
