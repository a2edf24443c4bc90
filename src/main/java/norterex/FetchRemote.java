/*
 * Wraps the ref storage of the remote to fetch from; its string form is that storage's name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A remote chosen to fetch from.
 */
public final class FetchRemote {
  @NotNull private final RefStorage refStorage;

  public FetchRemote(@NotNull RefStorage refStorage) {
    this.refStorage = refStorage;
  }

  @NotNull
  public RefStorage getRefStorage() {
    return refStorage;
  }

  @Override
  public String toString() {
    return refStorage.getName();
  }
}
