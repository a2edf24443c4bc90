package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Git note of a commit, shown in the log: its category (the configuration of its notes ref), the parsed
 * attributes and the text it is labeled with in the commit row.
 */
public final class NoteEntry {

    /**
     * Writes the note to a tooltip: its category and its lines.
     */
    public static void write(@NotNull NoteEntry note, @NotNull LogEntry entry) {
        entry.appendBold(note.category.getText());
        for (Object value : note.attributes.getValues()) {
            entry.newLine(1);
            entry.append(String.valueOf(value));
        }
    }

    @NotNull
    private final AskPrompt category;
    @NotNull
    private final ObjectId commit;
    @Nullable
    private final Branch tag;
    @NotNull
    private final NoteAttributes attributes;
    @Nullable
    private final String text;

    public NoteEntry(@NotNull AskPrompt category, @NotNull ObjectId commit, @Nullable Branch tag,
                     @NotNull NoteAttributes attributes, @Nullable String text) {
        this.category = category;
        this.commit = commit;
        this.tag = tag;
        this.attributes = attributes;
        this.text = text;
    }

    @NotNull
    public AskPrompt getCategory() {
        return category;
    }

    /** The configuration that decides how the note is painted. */
    @NotNull
    public AskPrompt getStyle() {
        return category;
    }

    @NotNull
    public ObjectId getCommit() {
        return commit;
    }

    /** The tag the note belongs to, null for a note of a commit. */
    @Nullable
    public Branch getTag() {
        return tag;
    }

    @NotNull
    public NoteAttributes getAttributes() {
        return attributes;
    }

    /** The label in the commit row; null to show an icon. */
    @Nullable
    public String getText() {
        return text;
    }

    @NotNull
    public NoteEntry withAttributes(@NotNull NoteAttributes newAttributes) {
        return new NoteEntry(category, commit, tag, newAttributes, text);
    }
}
