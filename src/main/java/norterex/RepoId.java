package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a "repository" by its path.
 */
public abstract class RepoId {

  public abstract String getScheme();

  public abstract String getHost();

  public abstract String getOwner();

  public abstract String getRepository();

  public String getName() {
    return getRepository();
  }

  /**
   * Equality is based on {@link #getCanonicalPath()}.
   */
  @Override
  public final boolean equals(Object another) {
    // An exact class match is required, so two different subclasses with the same canonical path
    // are never equal.
    if (another == null || another.getClass() != this.getClass()) {
      return false;
    }
    RepoId anotherId = (RepoId) another;
    return canonicalPath.equals(anotherId.canonicalPath);
  }

  /**
   * Hash code is based on {@link #getCanonicalPath()}.
   */
  @Override
  public final int hashCode() {
    return canonicalPath.hashCode();
  }

  /**
   * The path as it was originally supplied.
   */
  @Override
  public final String toString() {
    // Equal ids can print differently, because this uses the original path rather than the
    // canonical one.
    return originalPath.toString();
  }

  /**
   * The canonical path identified by this object.
   */
  public final FilePath getCanonicalPath() {
    return canonicalPath;
  }

  /**
   * The path identified by this object, as it was originally supplied.
   */
  public FilePath getOriginalPath() {
    return originalPath;
  }

  /**
   * The path identified by this object as a string with forward slashes.
   */
  public String toPath() {
    return originalPath.toPortableString();
  }

  protected RepoId(@NotNull FilePath originalPath, boolean isConcrete) {
    // Only concrete ids are canonicalized. Otherwise equality and hashing use the path exactly as
    // given.
    this.canonicalPath = isConcrete ? originalPath.getCanonical() : originalPath;
    this.originalPath = originalPath;
  }

  private final FilePath canonicalPath;
  private final FilePath originalPath;

}
