package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What is known of the Jira issue a repository works on; no issue when its branch names none.
 */
public final class JiraState {
    static final JiraState NONE = new JiraState(null);

    @Nullable
    public final JiraIssue issue;

    JiraState(@Nullable JiraIssue issue) {
        this.issue = issue;
    }
}
