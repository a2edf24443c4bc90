package norterex;

import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A remote of a repository as a hosting provider sees it: the repository it serves, the hosting account and
 * the remote.
 */
public final class RemoteDescriptor {
  @NotNull private final RemoteIdentity identity;
  @NotNull private final ProviderSite config;
  @NotNull private final RefStorage remote;
  @Nullable private final Runnable refreshCallback;

  /**
   * @param refreshCallback run when the account's credentials were renewed, or null
   */
  public RemoteDescriptor(@NotNull RemoteIdentity identity, @NotNull ProviderSite config, @NotNull RefStorage remote,
                          @Nullable Runnable refreshCallback) {
    this.identity = identity;
    this.config = config;
    this.remote = remote;
    this.refreshCallback = refreshCallback;
  }

  @NotNull
  public RemoteIdentity getIdentity() {
    return identity;
  }

  @NotNull
  public RepoConfigs getRepoConfigs() {
    // The identity doubles as the repo configs; getRepo returns the same object.
    return identity;
  }

  @NotNull
  public RepoConfigs getRepo() {
    return identity;
  }

  @NotNull
  public RepoTree getTree() {
    // The tree gets its own copy of the account paths, which keeps their order, so changes to it
    // do not reach the identity.
    return new RepoTree(identity.remoteId(), new LinkedHashMap<>(identity.accountPaths()));
  }

  @NotNull
  public ProviderSite getConfig() {
    return config;
  }

  @NotNull
  public RefStorage getRemote() {
    return remote;
  }

  @NotNull
  public RefStorage getStorage() {
    // getRemote, getStorage, getHosting and getRefStorage all return the same remote.
    return remote;
  }

  /** The repository ids of the remote, per hosting account. */
  @NotNull
  public RepoTree getInfo() {
    return getTree();
  }

  /** The address of the hosting server of the remote. */
  @NotNull
  public RefValue getRef() {
    // Parsed anew from the config value on every call.
    return RefValue.fromName(config.getValue());
  }

  @NotNull
  public RefStorage getHosting() {
    return remote;
  }

  @NotNull
  public RefStorage getRefStorage() {
    return remote;
  }

  @NotNull
  public String getRemoteName() {
    return remote.getName();
  }

  @Nullable
  public Runnable getRefreshCallback() {
    return refreshCallback;
  }

  @Nullable
  public Runnable getRunnable() {
    // Same callback as getRefreshCallback.
    return refreshCallback;
  }
}
