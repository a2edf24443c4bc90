package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A remote chosen to fetch from.
 */
public final class RemoteBranch2 {
  @NotNull private final RefStorage refStorage;

  public RemoteBranch2(@NotNull RefStorage refStorage) {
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
