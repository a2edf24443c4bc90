package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the remote side of push ref specs.
 */
public final class RefSpecs {
  private RefSpecs() {
  }

  /**
   * The ref of the same full name on the remote.
   */
  @NotNull
  public static String of(@NotNull String fullName) {
    if (!fullName.startsWith("refs/")) {
      throw new IllegalArgumentException("Not a full ref name: " + fullName);
    }
    return fullName;
  }

  /**
   * The branch of the given name on the remote; a name starting with {@code refs/} is taken as it is.
   */
  @NotNull
  public static String branchRef(@NotNull String name) {
    return name.startsWith("refs/") ? name : "refs/heads/" + name;
  }
}
