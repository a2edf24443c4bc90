/*
 * Runs a compose task for a composer, given a template string and optional UI context.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ComposeExecutor {
    void execute(CommitMessageComposer aiCommitMessageSupport, String template, ComposeTask task, @Nullable UiContext context);
}
