/*
 * Matches a branch by exact, case-sensitive equality with the stored name. Equality and the hash
 * code also rest on that name alone, so two matchers for one name are interchangeable as map keys.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Matches the branch of exactly the given name.
 */
public final class NameMatcher implements BranchMatcher {
  @NotNull
  private final String name;

  public NameMatcher(@NotNull String name) {
    this.name = name;
  }

  @Override
  public boolean matches(@NotNull String name) {
    return this.name.equals(name);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof NameMatcher other && name.equals(other.name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return name;
  }
}
