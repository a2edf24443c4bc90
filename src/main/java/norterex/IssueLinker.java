package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the issue keys that commit messages mention, by the message pattern of the configured bug trackers.
 */
public final class IssueLinker {
    private static final Pattern DEFAULT_PATTERN = Pattern.compile("\\b[A-Z][A-Z0-9]+-\\d+\\b|#\\d+\\b");

    @NotNull
    private final Pattern pattern;

    public IssueLinker(@NotNull Bugtrackers issueTracker, @NotNull TaskRunner taskRunner, @NotNull Preferences issueSettings,
                       @Nullable String messagePattern, @NotNull Executor executor, @NotNull UiContext uiContext) {
        this.pattern = messagePattern != null && !messagePattern.isEmpty() ? Pattern.compile(messagePattern) : DEFAULT_PATTERN;
    }

    @NotNull
    public List<String> findIssues(@NotNull String message) {
        final List<String> issues = new ArrayList<>();
        final Matcher matcher = pattern.matcher(message);
        while (matcher.find()) {
            issues.add(matcher.group());
        }
        return issues;
    }
}
