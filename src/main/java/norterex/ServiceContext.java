package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Provides a store, settings and provider, either from a {@link Model}
 * or from separately given parts.
 */
public interface ServiceContext {

  /**
   * Gets the store information.
   */
  @NotNull RemoteInfo getRemoteInfo();

  /**
   * Gets the settings associated with this context.
   */
  @NotNull ObjectIdFactory getIdFactory();

  /**
   * Gets the provider.
   */
  @NotNull RepoRef getProvider();

  /**
   * Wraps an existing model.
   */
  static ServiceContext wrap(@NotNull Model model) {
    // The model itself serves as the provider, and its values are read on each call.
    return new WrappedServiceContext(model);
  }

  /**
   * Creates a context.
   */
  static ServiceContext create(
      @NotNull RepoRef repo, @NotNull RemoteInfo remoteInfo,
      @NotNull ObjectIdFactory idFactory
  ) {
    // The arguments are reordered to match the DefaultServiceContext constructor.
    return new DefaultServiceContext(remoteInfo, repo, idFactory);
  }

}
