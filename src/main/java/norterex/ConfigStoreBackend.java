package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConfigStoreBackend {
  boolean isFlagSet(@NotNull AnchorSpec id);

  @Nullable
  Boolean getState(@NotNull RefSpec dest);

  boolean isStateSet(@NotNull RefSpec dest);

  void applyOverrides(@NotNull ValueOverrides overrides);
}
