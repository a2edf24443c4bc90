/*
 * Exposes the application context through the AppServices and Environment interfaces, each getter
 * forwarding to one context accessor, with the object acting as its own Environment. Only the
 * repository store is built here, and it is empty, for use outside a repository window.
 */
package norterex;

import java.util.List;
import java.util.concurrent.Executor;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;

/**
 * The central services as the application context holds them.
 */
public final class AppContextServices implements AppServices, Environment {
  @NotNull
  private final AppContext context;

  public AppContextServices(@NotNull AppContext context) {
    this.context = context;
  }

  @NotNull
  public static AppServices of(@NotNull AppContext context) {
    return new AppContextServices(context);
  }

  @NotNull
  @Override
  public Executor getExecutor() {
    return context.getExecutor();
  }

  @NotNull
  @Override
  public ProxySettings getScheduler() {
    return context.getHttpSettings();
  }

  @NotNull
  @Override
  public Environment getEnvironment() {
    // The class implements Environment itself, so no separate object is needed.
    return this;
  }

  @NotNull
  @Override
  public GitRepoContext getGitContext() {
    return context.getSession(false, context.getScope());
  }

  @NotNull
  @Override
  public RepoStore getRepoStore() {
    // outside of a repository window no repository is linked to a site
    final SiteIndex index = new SiteIndex(List.of());
    // The view's dialog parent is an anonymous instance that overrides nothing.
    final RepoStore.View view = () -> new DialogParent() {
    };
    // Each call builds a new store around the new empty index.
    return new RepoStore() {
      @NotNull
      @Override
      public SiteIndex getSettings() {
        return index;
      }

      @NotNull
      @Override
      public View getView() {
        return view;
      }
    };
  }

  @NotNull
  @Override
  public Node getHostingStore() {
    return context.getFeatures();
  }

  @NotNull
  @Override
  public RepositoryPreferences getSettingsStore() {
    return context.getRepositoryPreferences();
  }

  @NotNull
  @Override
  public GlobalStashSettingsProvider getEventBus() {
    // Stash settings come from the context's operation settings.
    return context.getOperationSettings().getStashSettings();
  }

  @NotNull
  @Override
  public CredentialStore getCredentials() {
    return context.getCredentialStore();
  }

  @NotNull
  @Override
  public HostingProviders getTaskRunner() {
    return context.getHostingProviders();
  }

  @NotNull
  @Override
  public UsageStats getClock() {
    return context.getUsageStats();
  }
}
