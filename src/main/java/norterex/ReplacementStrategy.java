package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface ReplacementStrategy
{
  @Nullable
  StrategyResult apply(@NotNull String replacement, @NotNull EditContext context);
}
