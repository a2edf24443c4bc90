package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the Git settings of the application that commands outside a repository run with.
 */
public interface EnvironmentProvider {
  @NotNull
  GitRepoContext createClientEnvironmentGlobals();
}
