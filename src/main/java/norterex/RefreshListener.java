/*
 * Callback through which a refresh reports each repository it refreshed; NO_OP ignores every
 * report.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RefreshListener {
    RefreshListener NO_OP = (repo) -> {
    };

    void refresh(@NotNull RepoId repo);
}
