package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the registry's note of which repositories a window has open and selected up to date with the repository table.
 */
final class SelectionPersistence {
    private SelectionPersistence() {
    }

    static void bind(@NotNull SelectionModel table, @NotNull FileTableState state, @NotNull RepositoryRegistry registry) {
        table.addListener(selected -> {
            final Set<FileStatus> open = table.getRepositories();
            for (FileStatus repository : registry.getRepositories()) {
                repository.setOpen(open.contains(repository), selected.contains(repository));
            }
        });
    }
}
