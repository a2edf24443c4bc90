/*
 * Mode that offers each of its commits as its own change by wrapping each one in a CommitWrapper
 * with no children list.
 */
package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

class SeparateCommitsMode implements Mode, ChangeSource {
    @NotNull
    private final List<CommitInfo4> commits;

    public SeparateCommitsMode(@NotNull List<CommitInfo4> commits) {
        this.commits = commits;
    }

    @Override
    @NotNull
    public List getChanges() {
        // Builds new wrappers on each call and returns them in an unmodifiable list, in the order
        // of the commits.
        return this.commits.stream().map(commit -> new CommitWrapper(commit, (List) null))
          .collect(Collectors.toUnmodifiableList());
    }

    @Override
    public String getName() {
        return "both commits separately";
    }
}
