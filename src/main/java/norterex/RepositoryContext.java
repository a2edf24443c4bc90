/*
 * Captures from a repository view state the model, a repo state built from the lane, the commit
 * net builder, the pinned refs and the ref snapshot, then serves them through four interfaces.
 * from returns null when there is no view state or no commit net builder. Other missing parts fall
 * back to null or to empty collections.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable snapshot of repository state gathered from an action context.
 *
 * <p>Holds the model, repository state, commit net builder, pinned refs
 * and the ref snapshot used for the stash list.
 */
class RepositoryContext implements ComposeSource, AiContext, StashListing, CommitContext {

  @NotNull
  private final Model model;

  @Nullable
  private final RepoState state;

  @NotNull
  private final CommitNetBuilder netBuilder;

  @NotNull
  private final Set pinnedRefs;

  @Nullable
  private final RefSnapshot snapshot;

  /**
   * Creates a repository context from the current action context, or null if unavailable.
   */
  @Nullable
  public static RepositoryContext from(@Nullable RepositoryViewState context) {
    if (context == null) {
      return null;
    }

    Model model = context.getModel();
    Lane lane = context.getLane();
    CommitNetBuilder currentRef = context.getCommitNetBuilder();
    // A missing commit net builder makes the whole context unavailable, since that field must not
    // be null.
    if (currentRef == null) {
      return null;
    }

    RefTreeView refTree = context.getRefTreeView();
    Set paths = refTree != null ? refTree.getPinnedRefs() : null;
    RefSnapshot snapshot = context.getRefSnapshot();

    // Missing pinned refs become an empty immutable set, and a missing lane leaves the state null.
    return new RepositoryContext(
        model,
        lane != null ? RepoState.create(lane, true) : null,
        currentRef,
        paths != null ? paths : Set.of(),
        snapshot
    );
  }

  private RepositoryContext(@NotNull Model model, @Nullable RepoState state, @NotNull CommitNetBuilder netBuilder, @NotNull Set pinnedRefs, @Nullable RefSnapshot snapshot) {
    this.model = model;
    this.state = state;
    this.netBuilder = netBuilder;
    this.pinnedRefs = pinnedRefs;
    this.snapshot = snapshot;
  }

  @Override
  @NotNull
  public Model root() {
    return model;
  }

  @Override
  @Nullable
  public RepoState getState() {
    return state;
  }

  @Override
  @NotNull
  public CommitNetBuilder getSourceRef() {
    return netBuilder;
  }

  @Override
  public List getStashes() {
    // Without a ref snapshot the stash list is empty rather than null.
    return snapshot != null ? snapshot.getStashList() : List.of();
  }

  @Override
  @NotNull
  public Set getPaths() {
    return pinnedRefs;
  }

  @Override
  @Nullable
  public AiClient getClient() {
    // The repo state doubles as the AI client, so this is null exactly when the view state had no
    // lane.
    return state;
  }
}
