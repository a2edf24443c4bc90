/*
 * Mutable holder for the outcome of comparing two branches: the relation found, the two refs
 * compared and the commits they resolved to, which are null when either side could not be
 * resolved.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DivergenceResult {
  @NotNull
  public Relation status;
  @NotNull
  public Branch ref;
  @NotNull
  public Branch upstreamRef;
  @Nullable
  public ObjectId refCommit;
  @Nullable
  public ObjectId upstreamCommit;

  DivergenceResult(
      @NotNull final Relation status,
      @NotNull final Branch ref,
      @NotNull final Branch upstreamRef,
      @Nullable final ObjectId refCommit,
      @Nullable final ObjectId upstreamCommit) {
    this.status = status;
    this.ref = ref;
    this.upstreamRef = upstreamRef;
    this.refCommit = refCommit;
    this.upstreamCommit = upstreamCommit;
  }
}
