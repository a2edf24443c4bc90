package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A named group of the repository manager that holds repositories and subgroups.
 */
public interface RepositoryGroup {
    @NotNull
    String getName();
}
