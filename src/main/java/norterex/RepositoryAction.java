package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Further work on a repository once it has been cloned, e.g. setting up another remote.
 */
@FunctionalInterface
public interface RepositoryAction {
    void run(@NotNull GitRepository repository, @NotNull OutputMode output, @NotNull Progress progress) throws IOException, GitException;
}
