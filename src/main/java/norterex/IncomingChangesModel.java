package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the branches view shows of a repository's branch: its name and whether it has an upstream branch to pull from.
 */
final class IncomingChangesModel {
    IncomingChangesModel(@NotNull CommandEnvironment environment, @NotNull ExecutionSettings execution, @NotNull ActionManager actionManager) {
    }

    /** The line of the branches view for the repository. */
    @NotNull
    String describe(@NotNull FileStatus repository) {
        final Branch branch = repository.getBranch();
        if (branch == null) {
            return repository.getName();
        }
        final RepositoryStatus status = getStatus(repository);
        final String changes = status != null && status.isLoaded() && status.getChangeCount() > 0 ? " (" + status.getChangeCount() + ")" : "";
        return repository.getName() + ": " + branch.getName() + (branch.hasUpstream() ? " \u2195" : "") + changes;
    }

    @Nullable
    private static RepositoryStatus getStatus(@NotNull FileStatus repository) {
        final TabState state = TabState.of(repository);
        return state != null ? state.getStatus() : null;
    }
}
