package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The mapping of locations for a reference tree snapshot, and whether the current state may be kept with it.
 */
public final class MappingResult {
  @NotNull
  private final RefMapping mapping;
  private final boolean keepState;

  public MappingResult(@NotNull RefMapping mapping, boolean keepState) {
    this.mapping = mapping;
    this.keepState = keepState;
  }

  @NotNull
  public RefMapping getMapping() {
    return mapping;
  }

  public boolean keepsState() {
    return keepState;
  }

}
