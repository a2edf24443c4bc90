package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the Jira issue a branch works on from the issue key in its name, e.g. feature/PROJ-123-login.
 */
public final class JiraLookup {
    private static final Pattern ISSUE_KEY = Pattern.compile("(?<![A-Za-z0-9])([A-Z][A-Z0-9_]+-[0-9]+)(?![0-9])");

    private JiraLookup() {
    }

    @NotNull
    public static JiraState lookup(@NotNull RepoRefState refState) {
        final Branch branch = refState.getNoteRefs().headBranch();
        if (branch == null) {
            return JiraState.NONE;
        }
        final Matcher matcher = ISSUE_KEY.matcher(branch.getShortName());
        return matcher.find() ? new JiraState(new JiraIssue(matcher.group(1), null)) : JiraState.NONE;
    }
}
