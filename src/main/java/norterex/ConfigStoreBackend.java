/*
 * Contract behind ConfigStore: boolean flags keyed by AnchorSpec, nullable states keyed by
 * RefTreeCategory, plus bulk override application.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConfigStoreBackend {
  boolean isFlagSet(@NotNull AnchorSpec id);

  @Nullable
  Boolean getState(@NotNull RefTreeCategory dest);

  boolean isStateSet(@NotNull RefTreeCategory dest);

  void applyOverrides(@NotNull ValueOverrides overrides);
}
