package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Jira issue: its key and, once read from the server, its summary.
 */
public final class JiraIssue {
    @NotNull
    private final String key;
    @Nullable
    private final String summary;

    public JiraIssue(@NotNull String key, @Nullable String summary) {
        this.key = key;
        this.summary = summary;
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @Nullable
    public String getSummary() {
        return summary;
    }
}
