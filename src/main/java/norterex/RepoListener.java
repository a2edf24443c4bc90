package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Refreshes the repositories at the given directories when another process has changed them ("refresh"), e.g. a
 * Git hook.
 */
public final class RepoListener implements ListenerHub.Listener {
    public interface Repositories {
        /** Refreshes the open repository at the directory, if any. */
        void refresh(@NotNull Path directory);
    }

    private final Repositories repositories;

    public RepoListener(@NotNull final Repositories repositories) {
        this.repositories = repositories;
    }

    @Override
    public boolean handle(@NotNull final String command, @NotNull final List<String> arguments) {
        if (!"refresh".equals(command)) {
            return false;
        }

        for (final String argument : arguments) {
            final Path directory = NioFiles.parsePath(StringUtil.unquote(argument));
            if (directory != null) {
                repositories.refresh(directory);
            }
        }
        return true;
    }
}
