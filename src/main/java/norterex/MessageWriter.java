package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the message of a commit as text of a log row.
 */
interface MessageWriter {
    /** Appends the commit's message to {@code builder}, the whole message if {@code full}, else its subject. */
    void write(@NotNull CommitChange commit, boolean full, @NotNull StyledTextBuilder builder);
}
