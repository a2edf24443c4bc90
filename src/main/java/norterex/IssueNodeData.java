package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An issue as GitHub's GraphQL API returns it.
 */
public final class IssueNodeData extends IssueItem {
    public IssueNodeData(@NotNull String id, int number, @NotNull String title, @NotNull String state) {
        super(id, number, title, state);
    }
}
