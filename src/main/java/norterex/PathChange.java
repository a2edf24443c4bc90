/*
 * Pairs a repository path with its change kind as an immutable value. Equality and hashing use
 * both fields, so instances work as map keys.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A path of the working tree that has changed, and how far the change reaches.
 */
public class PathChange {
  @NotNull
  private final FilePath path;
  @NotNull
  private final ChangeKind kind;

  public PathChange(@NotNull FilePath path, @NotNull ChangeKind kind) {
    this.path = path;
    this.kind = kind;
  }

  @NotNull
  public FilePath getPath() {
    return path;
  }

  @NotNull
  public ChangeKind getKind() {
    return kind;
  }

  @Override
  public boolean equals(Object obj) {
    // Uses instanceof, so a subclass with equal fields also counts as equal.
    return obj instanceof PathChange other && path.equals(other.path) && kind == other.kind;
  }

  @Override
  public int hashCode() {
    return path.hashCode() * 31 + kind.hashCode();
  }

  @Override
  public String toString() {
    return path + " (" + kind + ")";
  }
}
