/*
 * Contract for placing an AI reply into the editor text; apply returns null when the strategy does
 * not act.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface ReplacementStrategy
{
  @Nullable
  MatchResult apply(@NotNull String replacement, @NotNull MessageState context);
}
