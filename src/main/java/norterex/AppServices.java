/*
 * Declares an interface that hands out app-wide service objects through one non-null getter each,
 * so callers reach executor, stores, credentials and settings through a single reference.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * aggregates central services.
 */
public interface AppServices {
  @NotNull
  Executor getExecutor();

  @NotNull
  ProxySettings getScheduler();

  @NotNull
  Environment getEnvironment();

  @NotNull
  GitRepoContext getGitContext();

  @NotNull
  RepoStore getRepoStore();

  @NotNull
  Node getHostingStore();

  @NotNull
  RepositoryPreferences getSettingsStore();

  @NotNull
  GlobalStashSettingsProvider getEventBus();

  @NotNull
  CredentialStore getCredentials();

  @NotNull
  HostingProviders getTaskRunner();

  @NotNull
  UsageStats getClock();
}
