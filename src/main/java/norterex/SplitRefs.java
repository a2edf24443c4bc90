package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The commits of the refs split into those whose commits count as pushed and the others.
 */
final class SplitRefs {
  @NotNull final Set others;
  @NotNull final Set included;

  SplitRefs(@NotNull Set others, @NotNull Set included) {
    this.others = others;
    this.included = included;
  }
}
