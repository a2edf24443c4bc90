package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the issue keys that commit messages mention, by the message pattern of the configured bug trackers.
 */
public final class IssueLinker {
    public IssueLinker(@NotNull Bugtrackers issueTracker, @NotNull TaskRunner taskRunner, @NotNull Preferences issueSettings,
                       @Nullable String messagePattern, @NotNull Executor executor, @NotNull UiContext uiContext) {
    }
}
