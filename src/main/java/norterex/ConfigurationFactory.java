package norterex;

import org.jetbrains.annotations.NotNull;

interface ConfigurationFactory {
  // Creates the ProviderConfiguration using the given context.
  @NotNull
  ProviderConfiguration createConfiguration(@NotNull UiContext context);
}
