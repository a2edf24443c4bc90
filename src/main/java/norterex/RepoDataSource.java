package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit message editor of a window, as the AI commit message support reads and fills it.
 */
public interface RepoDataSource {
    /** The message and its selection, null when there is no editor. */
    @Nullable
    EditorText getData();

    /** Puts the message into the editor; selected tells whether its text is to be selected. */
    void putData(@NotNull EditorText text, boolean selected);
}
