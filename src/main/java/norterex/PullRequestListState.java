/*
 * Gives read access to a list of pull requests, with lookup by branch, ref rules, filter, load and
 * error status. It also shares a default empty state and five anchor properties as constants.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PullRequestListState {

  PullRequestListState DEFAULT = new EmptyPullRequestState();

  BooleanProperty anchorAssignedProp = new AnchorAssignedToSourceBranchProp();
  BooleanProperty anchorReviewerProp = new AnchorReviewerToSourceBranchProp();
  BooleanProperty anchorAuthorProp = new AnchorAuthorToSourceBranchProp();
  BooleanProperty anchorOtherProp = new AnchorOtherToSourceBranchProp();
  BooleanProperty anchorRemoteProp = new AnchorRemoteSourceBranchProp();

  @NotNull
  List getItems();

  @NotNull
  default List<GitHubPullRequest> getPullRequests() {
    // The cast checks no elements, so an item of another type fails only when it is read as a
    // GitHubPullRequest.
    return (List<GitHubPullRequest>) getItems();
  }

  @Nullable
  GitHubPullRequest findItem(@NotNull Branch branch);

  @NotNull
  RefMapping getRules();

  @NotNull
  default RefMapping getRefMapping() {
    return getRules();
  }

  @Nullable
  PullRequestFilter getFilter();

  boolean isLoaded();

  boolean hasError();

  @Nullable
  String getError();

  @NotNull
  Provider getStatus();

  boolean isValid();

  /** Whether the loaded state holds open pull requests. */
  default boolean isOpen() {
    // The check on isLoaded comes first, so getItems is not consulted for a state that has not
    // loaded.
    return isLoaded() && !getItems().isEmpty();
  }
}
