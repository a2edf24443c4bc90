package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What changed between two states of a repository model: the refs that point elsewhere now.
 */
final class StateDelta {
  @NotNull private final Set<RefNode2> changedRefs;

  StateDelta(@NotNull Set<RefNode2> changedRefs) {
    this.changedRefs = Set.copyOf(changedRefs);
  }

  @NotNull
  Set<RefNode2> getChangedRefs() {
    return changedRefs;
  }
}
