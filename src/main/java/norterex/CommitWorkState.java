/*
 * Exposes a worktree badge's path as a RefStatus and derives the working status from a per-path
 * count supplied by the resolver.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class CommitWorkState implements RefStatus {
    final Badge ref;
    final PathResolver resolver;

    CommitWorkState(Badge ref, PathResolver resolver) {
        this.ref = ref;
        this.resolver = resolver;
    }

    @Override
    @NotNull
    public Path getPath() {
        return this.ref.getPath();
    }

    @Override
    @NotNull
    public WorkingStatus getStatus() {
        // No resolver or a null count gives unclear; a positive count gives modified; zero or a
        // negative count gives clean.
        if (this.resolver == null) {
            return WorkingStatus.unclear;
        }
        Integer count = this.resolver.resolve(this.ref.getPath());
        if (count == null) {
            return WorkingStatus.unclear;
        } else if (count.intValue() > 0) {
            return WorkingStatus.modified;
        } else {
            return WorkingStatus.clean;
        }
    }

}
