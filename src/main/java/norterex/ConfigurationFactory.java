package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Provider panels return one of these from buildConfig.
 */
interface ConfigurationFactory {
  // Creates the ProviderConfiguration using the given context.
  @NotNull
  AiConfiguration createConfiguration(@NotNull UiContext context);
}
