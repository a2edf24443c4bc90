/*
 * Builds a GitRepository for a RepoRef; the DEFAULT instance supports no repository and throws
 * GitRuntimeException on every call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ClientEnvironmentFactory {
    ClientEnvironmentFactory DEFAULT = repo -> {
        throw new GitRuntimeException();
    };

    @NotNull GitRepository createClientEnvironment(@NotNull RepoRef repository);
}
