/*
 * A placeholder list state that has no items, finds nothing, has no filter or error, and uses the
 * default rules and status.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EmptyPullRequestState implements PullRequestListState
{
  @Override
  @NotNull
  public List getItems()
  {
    List items = List.of();
    return items;
  }

  @Override
  @Nullable
  public GitHubPullRequest findItem(@NotNull Branch source)
  {
    return null;
  }

  @Override
  @NotNull
  public RefMapping getRules()
  {
    return RefMapping.DEFAULT;
  }

  @Override
  @Nullable
  public PullRequestFilter getFilter()
  {
    return null;
  }

  @Override
  public boolean isLoaded()
  {
    // Neither loaded nor in error, so it reads as "nothing yet" rather than as a failed state.
    return false;
  }

  @Override
  public boolean hasError()
  {
    return false;
  }

  @Override
  @Nullable
  public String getError()
  {
    return null;
  }

  @Override
  @NotNull
  public Provider getStatus()
  {
    return Provider.DEFAULT;
  }

  @Override
  public boolean isValid()
  {
    // Returning false is what separates this placeholder from RepoPullRequestState, whose isValid
    // always returns true.
    return false;
  }
}
