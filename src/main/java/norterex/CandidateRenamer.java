package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CandidateRenamer {
  @NotNull
  Objects2 cloneWithRename(@NotNull Objects2 candidate, @Nullable RenameSpec spec);
}
