/*
 * Auto-submit option that requests a submit once repository files have changed since the previous
 * snapshot and the commit message is still empty. update only records that a change was seen, and
 * shouldSubmit consumes that mark.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubmitOnFocusOption extends AiSubmitOption {
    private boolean pendingSubmit;

    public SubmitOnFocusOption(@NotNull AiPreferences settings) {
        super("message-focus", "Submit on Focus", "submitOnFocus", settings);
        if (settings == null) {
            failNull(0);
        }
    }

    @Override
    public boolean update(@Nullable RepoState current, @Nullable CommitMessageComposer context) {
        RepoState previous = this.snapshot;
        super.update(current, context);
        // The mark accumulates with OR, so a change seen in any update stays pending until the
        // next shouldSubmit call.
        this.pendingSubmit |= hasNewContent(current, previous);
        return false;
    }

    @Override
    public boolean shouldSubmit(@NotNull CommitHandler handler, boolean editSaved) {
        if (handler == null) {
            failNull(1);
        }

        boolean result = this.pendingSubmit && !editSaved && handler.getData().getText().isEmpty();
        // The mark is cleared on every call, even when the answer is false, so one change yields
        // at most one submit.
        this.pendingSubmit = false;
        return result && this.isEnabledAndActive();
    }

    /**
     * Example: staged {a} before and {a, b} now counts as new. Three empty sets never count, and
     * the first non-empty snapshot after a null one always counts.
     */
    private static boolean hasNewContent(@Nullable RepoState current, @Nullable RepoState previous) {
        if (current == null) {
            return false;
        }

        Set<?> staged = current.getStagedFiles();
        Set<?> unstaged = current.getUnstagedFiles();
        Set<?> untracked = current.getUntrackedFiles();
        if (unstaged.isEmpty() && staged.isEmpty() && untracked.isEmpty()) {
            return false;
        }

        if (previous == null) {
            return true;
        }

        return !staged.equals(previous.getStagedFiles())
                || !unstaged.equals(previous.getUnstagedFiles())
                || !untracked.equals(previous.getUntrackedFiles());
    }

    private static void failNull(int index) {
        String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(message);
    }
}
