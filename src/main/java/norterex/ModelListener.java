/*
 * Handles the add-repository command sent by another process. Each argument is unquoted and parsed
 * into a path, and each path that parses is added to the registry as an absolute path. The
 * registry is then saved once.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the repositories that another process names to the repositories of the application.
 */
public final class ModelListener implements ListenerHub.Listener {
    private final RepositoryRegistry projectModel;

    public ModelListener(@NotNull RepositoryRegistry projectModel) {
        this.projectModel = projectModel;
    }

    @Override
    public boolean handle(@NotNull String command, @NotNull List<String> arguments) {
        // Any other command is declined by returning false.
        if (!"add-repository".equals(command)) {
            return false;
        }

        for (String argument : arguments) {
            final Path path = NioFiles.parsePath(StringUtil.unquote(argument));
            if (path != null) {
                projectModel.addRepository(path.toAbsolutePath());
            }
        }
        projectModel.save();
        return true;
    }
}
