package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The diff of a commit as the overlap calculation stored it, and the generation of the store it was last used in.
 */
final class OverlapEntry {
  @NotNull
  final DiffOutcome outcome;
  final long generation;

  OverlapEntry(@NotNull DiffOutcome outcome, long generation) {
    this.outcome = outcome;
    this.generation = generation;
  }

  @NotNull
  OverlapEntry withGeneration(long generation) {
    return generation == this.generation ? this : new OverlapEntry(outcome, generation);
  }

  @Override
  public String toString() {
    return outcome.getKind() + "@" + generation;
  }
}
