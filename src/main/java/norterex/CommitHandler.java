package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reads and writes the commit message that the AI support works on.
 */
public interface CommitHandler {
    @NotNull
    default EditorText getData() {
        return getCurrentMessage();
    }

    default void putData(@NotNull EditorText text, boolean selected) {
        setMessage(text, selected);
    }

    @NotNull
    default EditorText getCurrentMessage() {
        return getData();
    }

    default void setMessage(@NotNull EditorText message, boolean appendNewline) {
        putData(message, appendNewline);
    }
}
