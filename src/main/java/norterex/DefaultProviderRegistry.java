/*
 * Resolves hosting providers for a repository model by asking CommitLinker which hosting type the
 * model's remotes point to, then building a provider with the matching factory. Each find method
 * goes through resolveProvider and then reads one facet of the provider: host, service, platform
 * or auth. A null model, a null application context, an incomplete selection or a hosting type
 * without a factory all resolve to no provider, which findPlatform turns into Provider.NONE.
 */
package norterex;

import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AppContext;

class DefaultProviderRegistry implements ProviderRegistry {
  private final Map factories;
  private final AppContext repositoryCopy;
  final AppContext repository;
  final UiContext context;

  DefaultProviderRegistry(AppContext repository, UiContext context) {
    this.repository = repository;
    this.context = context;
    this.repositoryCopy = this.repository;
    UiContext uiContext = this.context;
    AppContext appContext = this.repository;

    // Four factories keyed by hosting type; stasha and azure share one provider class and differ
    // only by the type passed in. Map.of makes the map immutable.
    factories = Map.of(HostingType.github,
      (Function<Model, ProviderBase>) (model) -> GitHubAccess.open(model, uiContext, appContext),
      HostingType.gitlab,
      (Function<Model, ProviderBase>) (model) -> GitLabProvider.create(model, uiContext, appContext),
      HostingType.stasha,
      (Function<Model, ProviderBase>) (model) -> HostedPullRequestProvider.open(model, uiContext, appContext, HostingType.stasha),
      HostingType.azure,
      (Function<Model, ProviderBase>) (model) -> HostedPullRequestProvider.open(model, uiContext, appContext, HostingType.azure));
  }

  @Override
  @Nullable
  @Contract("null -> null")
  public AbstractStateProvider findInfo(@Nullable Model model) {
    ProviderBase provider = this.resolveProvider(model);
    return provider != null ? provider.getHost() : null;
  }

  @Override
  @Nullable
  @Contract("null -> null")
  public ProviderSession findService(@Nullable Model model) {
    ProviderBase provider = this.resolveProvider(model);
    return provider != null ? provider.getService() : null;
  }

  @Override
  @NotNull
  public Provider findPlatform(@Nullable Model model) {
    Provider p;
    if (model == null) {
      p = Provider.NONE;
      if (p == null) {
        reportNull(0);
      }

      return p;
    } else {
      ProviderBase provider = this.resolveProvider(model);
      if (provider == null) {
        p = Provider.NONE;
        if (p == null) {
          reportNull(1);
        }

        return p;
      } else {
        p = provider.getPlatform();
        if (p == null) {
          reportNull(2);
        }

        return p;
      }
    }
  }

  @Override
  @NotNull
  public ProviderSession findServiceOrThrow(@Nullable Model model) {
    // When findService yields null, the outcome depends on Assertions.checkNotNull; the reportNull
    // check after it fires only on a null that gets through.
    ProviderSession p = Assertions.checkNotNull(this.findService(model));
    if (p == null) {
      reportNull(3);
    }

    return p;
  }

  @Override
  @Nullable
  public ProviderAuth findAuth(@Nullable Model model) {
    if (model == null) {
      return null;
    } else {
      ProviderBase provider = this.resolveProvider(model);
      if (provider == null) {
        return null;
      } else {
        ProviderAuth result = provider.getAuth();
        return result;
      }
    }
  }

  @Nullable
  private ProviderBase resolveProvider(@Nullable Model model) {
    if (model == null) {
      return null;
    } else if (this.repositoryCopy == null) {
      return null;
    } else {
      // Selection and provider creation run under the factories map lock, so concurrent lookups on
      // one registry run one at a time.
      synchronized(this.factories) {
        ProviderSelection link = CommitLinker.select(ServiceContext.wrap(model), this.repositoryCopy, model.getRemotes());
        if (!link.isComplete()) {
          return null;
        } else {
          Function providerFactory = (Function)this.factories.get(Assertions.checkNotNull(link.getProviderId()));
          if (providerFactory == null) {
            return null;
          } else {
            // The provider is not stored, so each lookup runs the factory again.
            ProviderBase provider = (ProviderBase)providerFactory.apply(model);
            return provider;
          }
        }
      }
    }
  }

  /**
   * Throws the same IllegalStateException whatever index it is given.
   */
  private static void reportNull(int i) {
    String msg = String.format("@NotNull method must not return null");
    throw new IllegalStateException(msg);
  }
}
