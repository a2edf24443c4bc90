/*
 * Supplies a hosting-provider entry that accepts only one RepoId subtype and builds a
 * ProjectRefreshTask as its refresh view, with fixed capabilities and metadata constants.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchOperation extends ActivatableProvider {

  public BranchOperation(@NotNull final AppServices ctx) {
    super(ctx);
  }

  @Override
  public boolean accepts(@NotNull final RepoId repoId) {
    // Any other RepoId type, including other provider subtypes, is rejected by this instanceof
    // test.
    return repoId instanceof BitbucketServerRepoId;
  }

  @Override
  @NotNull
  public Provider getCapabilities() {
    return ProviderConstants.PROVIDER;
  }

  @NotNull
  @Override
  public ProviderMetadata getMetadata() {
    return MetadataConstants.METADATA;
  }

  @NotNull
  @Override
  public HostingProviderOperation createView(
      @NotNull final ServiceContext serviceContext,
      final boolean forceRefresh,
      @Nullable final Set<String> searchedOwners, final ClientEnvironmentFactory clientFactory,
      final ProviderController controller,
      final AppServices ctx,
      final UiContext uiContext
  ) {
    // The client factory argument is not passed on; the task receives the remaining arguments
    // unchanged.
    return new ProjectRefreshTask(
        serviceContext, controller, forceRefresh, searchedOwners, ctx,
        uiContext);
  }
}
