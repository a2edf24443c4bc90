package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes git notes to commits.
 */
public interface NoteOperations {
    /**
     * @param overwrite whether an existing note of the commit is replaced
     */
    void writeNote(@NotNull ContextRef notesRef, @NotNull ObjectId commit, @NotNull String text, boolean overwrite, @NotNull OutputMode output)
            throws GitException;
}
