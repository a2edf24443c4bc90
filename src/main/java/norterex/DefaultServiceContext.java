/*
 * Returns the store, provider and id factory given to the constructor, unchanged;
 * ServiceContext.create builds it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of {@code ServiceContext} not based on a full model.
 */
class DefaultServiceContext implements ServiceContext {

  @Override
  public @NotNull RemoteInfo getRemoteInfo() {
    return store;
  }

  @Override
  public @NotNull RepoRef getProvider() {
    return provider;
  }

  @Override
  public @NotNull ObjectIdFactory getIdFactory() {
    return settings;
  }

  /**
   * Parameters come store first, then provider, while ServiceContext.create takes the provider
   * first and reorders them.
   */
  DefaultServiceContext(
      RemoteInfo store, RepoRef provider, ObjectIdFactory settings
  ) {
    this.settings = settings;
    this.store = store;
    this.provider = provider;
  }

  final RepoRef provider;

  final ObjectIdFactory settings;

  final RemoteInfo store;

}
