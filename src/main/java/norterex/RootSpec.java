package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The directories of a repository that are watched for changes: its root, its Git directory, the working tree that is
 * watched together with its Git directory (null: the Git directory alone) and a Git directory outside that working tree.
 */
public final class RootSpec {
  private final @NotNull Path root;
  private final @NotNull Path adminRoot;
  private final @Nullable Path commonRoot;
  private final @Nullable Path commonAdminRoot;

  public RootSpec(@NotNull Path root, @NotNull Path adminRoot, @Nullable Path commonRoot, @Nullable Path commonAdminRoot) {
    this.root = root;
    this.adminRoot = adminRoot;
    this.commonRoot = commonRoot;
    this.commonAdminRoot = commonAdminRoot;
  }

  public @NotNull Path getRoot() {
    return root;
  }

  public @NotNull Path getAdminRoot() {
    return adminRoot;
  }

  public @Nullable Path getCommonRoot() {
    return commonRoot;
  }

  public @Nullable Path getCommonAdminRoot() {
    return commonAdminRoot;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RootSpec other && root.equals(other.root) && adminRoot.equals(other.adminRoot)
           && Objects.equals(commonRoot, other.commonRoot) && Objects.equals(commonAdminRoot, other.commonAdminRoot);
  }

  @Override
  public int hashCode() {
    return Objects.hash(root, adminRoot, commonRoot, commonAdminRoot);
  }

  @Override
  public String toString() {
    return root + " (" + adminRoot + (commonRoot != null ? ", common " + commonRoot + " " + commonAdminRoot : "") + ")";
  }
}
