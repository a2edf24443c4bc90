package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The subtree directories a commit's content lives at; {@link #ROOT} for commits of the repository itself.
 */
final class RefPrefix {
  static final RefPrefix ROOT = new RefPrefix(Set.of());

  @NotNull
  private final Set<ContextRef> prefixes;

  RefPrefix(@NotNull Set<ContextRef> prefixes) {
    this.prefixes = Set.copyOf(prefixes);
  }

  @NotNull
  Set<ContextRef> getPrefixes() {
    return prefixes;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RefPrefix that && prefixes.equals(that.prefixes);
  }

  @Override
  public int hashCode() {
    return prefixes.hashCode();
  }

  @Override
  public String toString() {
    return prefixes.toString();
  }
}
