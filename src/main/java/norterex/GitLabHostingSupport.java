/*
 * Plugs a provider into the activatable-provider base: it accepts only repository ids that are
 * RepoSettings instances, reports fixed capability and metadata constants, and builds its view
 * operation as a GitHubProjectRefresh from the given store, controller, host flag, remotes set,
 * services and UI context.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitLabHostingSupport extends ActivatableProvider {

  public GitLabHostingSupport(@NotNull AppServices services) {
    super(services);
  }

  @Override
  public boolean accepts(@NotNull RepoId repo) {
    return repo instanceof RepoSettings;
  }

  @Override
  @NotNull
  public Provider getCapabilities() {
    return Format.PROVIDER;
  }

  @Override
  @NotNull
  public ProviderMetadata getMetadata() {
    return Resolver.METADATA;
  }

  @Override
  @NotNull
  public HostingProviderOperation createView(
      @NotNull ServiceContext store, boolean hostExists,
      @Nullable Set remotesToScan,
      ClientEnvironmentFactory webUtil,
      ProviderController controller, AppServices services, UiContext uiContext) {
    // The webUtil factory is not passed on, and a null remotesToScan is handed through as is.
    return new GitHubProjectRefresh(store, controller, hostExists,
        remotesToScan, services, uiContext);
  }

}
