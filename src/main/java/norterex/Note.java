package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Git note of a commit: the notes ref it was read from and its text.
 */
public final class Note {
    @NotNull
    private final ContextRef ref;
    @NotNull
    private final String text;

    public Note(@NotNull ContextRef ref, @NotNull String text) {
        this.ref = ref;
        this.text = text;
    }

    /** The notes ref without {@code refs/notes/}. */
    @NotNull
    public ContextRef getRef() {
        return ref;
    }

    @NotNull
    public String getText() {
        return text;
    }

    @NotNull
    public String getContent() {
        return text;
    }

    /** The text with its trailing attribute lines, see {@link NoteAttributes}. */
    @NotNull
    public String getAttributes() {
        return text;
    }

    @Override
    public String toString() {
        return ref + ": " + text;
    }
}
