/*
 * Describes one kind of code-hosting service to the application. It covers how the service names
 * and draws itself, builds and persists configuration entries and cached sites, and describes and
 * edits them in the UI. It also runs operations and queries on a given Executor. The type
 * parameters stand for an operation filter, the environments an operation covers, the UI context
 * for operations and queries, and the query result. HostingProviderDuplicateCheck relies on
 * hasSameConnectionParameters to refuse a second site with identical parameters.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HostingProvider<F, E, C extends UiContext, R> {
  @NotNull
  String getTypeName();
  @NotNull
  String getLabel(boolean forAddMenu);
  @NotNull
  String getUrlFor(@NotNull CachedSite cachedSite);

  @NotNull
  ProviderOperation createOperation(@Nullable F filter,
                                       @NotNull Collection<E> environments,
                                       @NotNull Executor executor,
                                       @NotNull C uiContext);

  void loadSite(@NotNull CachedSite cachedSite, @NotNull ProgressReporter reporter, @NotNull Executor executor, @NotNull UiContext uiContext) throws IOException, GitException;
  boolean supports(@NotNull Location location);
  boolean isDeprecated();
  /**
   * Only consulted for sites of the same provider type. A true result makes the duplicate check
   * reject the new site.
   */
  boolean hasSameConnectionParameters(@NotNull ProviderSite newConfig, @NotNull ProviderSite oldConfig);
  @Nullable
  Image getIcon();
  @NotNull
  ProviderEntry createEntry(@NotNull UUID id, @NotNull ProviderOptions defaultOptions);
  @NotNull
  ProviderEntry loadEntry(@NotNull SettingsStore storage, @NotNull ProviderOptions defaultOptions);
  @NotNull
  CachedSite loadCachedSite(@NotNull Object config, @NotNull UUID uuid, @NotNull KeyValueStore preferences);
  void describe(@NotNull ProviderEntry entry, @NotNull TextBuilder tb);

  @Nullable
  HostingProviderUiFactory createUiFactory(@NotNull ProviderEntry entry,
                                                  @NotNull ProviderOptions options,
                                                  @NotNull HostingProviders hostingProviders,
                                                  @NotNull ObjectIdFactory objectIdFactory,
                                                  @NotNull Executor executor);

  @NotNull R query(@NotNull Executor executor, @NotNull C context);

  /**
   * The default null means no view. Providers override this, and createParentUrlResolver, only
   * when they offer one.
   */
  @Nullable
  default ProviderView createView(@NotNull ProviderEntry entry, @NotNull Refreshable listener) {
    return null;
  }

  @Nullable
  default ParentUrlResolver createParentUrlResolver(@NotNull ProviderOptions options,
                                                            @NotNull ProviderEntry entry,
                                                            @NotNull HostingProviders hostingProviders,
                                                            ObjectIdFactory objectIdFactory,
                                                            @NotNull Executor executor) {
    return null;
  }
}
