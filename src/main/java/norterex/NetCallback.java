package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Offers the commits of the walk over the commit net to the walks of the builder.
 */
final class NetCallback implements CommitProcessor {
  @NotNull
  private final CommitNetBuilder builder;

  NetCallback(@NotNull CommitNetBuilder builder) {
    this.builder = builder;
  }

  @Override
  public boolean process(@NotNull Commit3 node, @NotNull CommitGraphAccess visitor) {
    builder.stats.commits++;
    // Every commit is offered to all three walks, in this order. Returning true always keeps the
    // walk going.
    builder.headWalk.offer(node);
    builder.flowBranchWalk.offer(node);
    builder.flowMainWalk.offer(node);
    return true;
  }
}
