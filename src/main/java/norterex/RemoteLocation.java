/*
 * Wraps a single non-null branch reference for a remote, fixed at construction and exposed
 * read-only.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RemoteLocation {

  @NotNull
  private final Branch remote;

  public RemoteLocation(@NotNull Branch remote) {
    this.remote = remote;
  }

  /**
   * @return ref for the remote
   */
  @NotNull
  public Branch getRemote() {
    return remote;
  }
}
