package norterex;

import org.jetbrains.annotations.NotNull;

public class StringSelector {
  private static boolean configured;

  /** Switches `select()` to the configured string; asserts that it was not switched before. */
  public static void setConfigured(boolean configured) {
    // The switch can be made only while still unswitched. After switching to true, any further
    // call fails this check.
    Assertions.assertTrue(!StringSelector.configured);
    StringSelector.configured = configured;
  }

  /** Returns the configured string if switched, otherwise the unconfigured one. */
  public static @NotNull String select(@NotNull String unconfigured, @NotNull String configured) {
    return StringSelector.configured
      ? configured
      : unconfigured;
  }
}
