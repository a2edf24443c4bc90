/*
 * Adds a factory method that also takes a priority for the repository it creates.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface PrioritizedEnvironmentFactory extends ClientEnvironmentFactory {
    @NotNull GitRepository createPrioritizedClientEnvironment(@NotNull RepoRef repo, int priority);
}
