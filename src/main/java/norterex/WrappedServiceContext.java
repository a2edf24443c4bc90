/*
 * Adapts a Model to ServiceContext, forwarding the remote-info and id-factory getters to it on
 * every call rather than caching them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of {@code ServiceContext} that wraps a full model.
 */
class WrappedServiceContext implements ServiceContext {

  @Override
  public @NotNull RemoteInfo getRemoteInfo() {
    return delegate.getRemoteInfo();
  }

  @Override
  public @NotNull RepoRef getProvider() {
    // The model itself serves as the provider, since Model is a RepoRef.
    return delegate;
  }

  @Override
  public @NotNull ObjectIdFactory getIdFactory() {
    return delegate.getObjectIdFactory();
  }

  WrappedServiceContext(Model delegate) {
    this.delegate = delegate;
  }

  final Model delegate;

}
