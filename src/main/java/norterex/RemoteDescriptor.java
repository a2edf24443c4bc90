package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A remote of a repository as a hosting provider sees it: the account it is accessed with, the hosting site and
 * the remote.
 */
public final class RemoteDescriptor {
  @NotNull private final RemoteIdentity identity;
  @NotNull private final ProviderSite hosting;
  @NotNull private final RefStorage refStorage;
  @Nullable private final Location webLocation;

  /**
   * @param webLocation the web page of the repository if it is known, else null
   */
  public RemoteDescriptor(@NotNull RemoteIdentity identity, @NotNull ProviderSite hosting, @NotNull RefStorage refStorage,
                          @Nullable Location webLocation) {
    this.identity = identity;
    this.hosting = hosting;
    this.refStorage = refStorage;
    this.webLocation = webLocation;
  }

  @NotNull
  public RemoteIdentity getIdentity() {
    return identity;
  }

  @NotNull
  public ProviderSite getHosting() {
    return hosting;
  }

  @NotNull
  public RefStorage getRefStorage() {
    return refStorage;
  }

  @Nullable
  public Location getWebLocation() {
    return webLocation;
  }
}
