package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shared by the ref renderers of one log view: the colour theme their labels are painted with.
 */
public final class RefCache {
  @NotNull private final ColorTheme colorTheme;

  public RefCache(@NotNull ColorTheme colorTheme) {
    this.colorTheme = colorTheme;
  }
}
