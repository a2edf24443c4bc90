package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The repositories and groups that the "Move To" menu moves.
 */
final class MoveTargets {
    @NotNull
    final List<?> repositories;
    @NotNull
    final List<RepositoryGroup> groups;

    MoveTargets(@NotNull List<?> repositories, @NotNull List<RepositoryGroup> groups) {
        this.repositories = repositories;
        this.groups = groups;
    }
}
