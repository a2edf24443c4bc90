package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Case conversion of paths and names, independent of the user's locale.
 */
public final class CaseUtil {
  private CaseUtil() {
  }

  @NotNull
  public static String toLowerCase(@NotNull String text) {
    return text.toLowerCase(Locale.ROOT);
  }
}
