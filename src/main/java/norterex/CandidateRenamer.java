/*
 * Contract for producing a non-null working tree file from a candidate and a nullable rename spec.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CandidateRenamer {
  @NotNull
  WorkingTreeFile cloneWithRename(@NotNull WorkingTreeFile candidate, @Nullable RenameSpec spec);
}
