/*
 * Filters a raw set given a recursive flag, and IDENTITY returns the input unchanged.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface SetFilter {
  Set filter (@NotNull final Set input, final boolean recursive);

  public static final SetFilter IDENTITY = new SetFilter() {
    @Override
    public Set filter(@NotNull Set input, boolean recursive) {
      return input;
    }
  };
}
