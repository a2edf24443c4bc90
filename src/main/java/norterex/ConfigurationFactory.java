package norterex;

import org.jetbrains.annotations.NotNull;

interface ConfigurationFactory {
  // Creates the AiConfiguration using the given context.
  @NotNull
  AiConfiguration createConfiguration(@NotNull UiContext context);
}
