/*
 * Collects the registered repositories that report themselves unavailable and passes them, in
 * registry order, to the table's select in one call.
 */
package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Selects the known repositories that no longer exist on disk.
 */
final class ObsoleteSelector {
    private ObsoleteSelector() {
    }

    static void select(@NotNull RepositoryRegistry registry, @NotNull RepoTable table) {
        // The LinkedHashSet keeps registry order and drops duplicates.
        final Set<FileStatus> obsolete = new LinkedHashSet<>();
        for (FileStatus repo : registry.getRepositories()) {
            if (!repo.isAvailable()) {
                obsolete.add(repo);
            }
        }
        table.select(obsolete);
    }
}
