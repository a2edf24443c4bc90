package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * The session's background work after start: saves the changed settings, first on start and then whenever the
 * scheduler it is registered with runs it.
 */
public final class StartupTasks implements Runnable {

    private final SessionContext session;

    StartupTasks(@NotNull SessionContext session) {
        this.session = session;
    }

    public void start(@NotNull ActionManager actionManager, @NotNull Executor executor) {
        executor.execute(this);
    }

    @Override
    public void run() {
        try {
            session.flush();
        } catch (RuntimeException e) {
            LoggerFactory.getLogger("norterex.startup").error("could not save the settings", e);
        }
    }
}
