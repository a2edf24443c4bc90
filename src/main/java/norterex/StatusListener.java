package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Invalidates the file status of the given files when another process has changed them ("status-changed"), e.g. an
 * external diff or merge tool.
 */
public final class StatusListener implements ListenerHub.Listener {
    public interface Statuses {
        /** Forgets the known status of the file or directory, so that it is scanned again. */
        void invalidate(@NotNull Path path);
    }

    private final Statuses statuses;

    public StatusListener(@NotNull final Statuses statuses) {
        this.statuses = statuses;
    }

    @Override
    public boolean handle(@NotNull final String command, @NotNull final List<String> arguments) {
        if (!"status-changed".equals(command)) {
            return false;
        }

        for (final String argument : arguments) {
            final Path path = NioFiles.parsePath(StringUtil.unquote(argument));
            if (path != null) {
                statuses.invalidate(path);
            }
        }
        return true;
    }
}
