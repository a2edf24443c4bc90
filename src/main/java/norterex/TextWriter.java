package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the headers of pull requests and review comments in the commit details.
 */
public final class TextWriter {
    private TextWriter() {
    }

    /** Starts a header in the primary style; returns the style the header ends with. */
    @NotNull
    public static TextStyle beginHeader(@NotNull LogEntry entry, @NotNull TextStyle primary, @NotNull TextStyle secondary) {
        entry.setStyle(primary);
        return secondary;
    }

    public static void endHeader(@NotNull LogEntry entry, @NotNull TextStyle style) {
        entry.setStyle(style);
    }

    /**
     * Writes who wrote the comment and when.
     *
     * @return whether the comment has a text to be written below the header
     */
    public static boolean writeHeader(@NotNull ReviewDetail comment, @NotNull LogEntry entry, @NotNull DateFormatProvider dateFormat,
                                      @NotNull TextStyle primary, @NotNull TextStyle secondary) {
        final CommentData data = comment.getCommentData();
        final PersonIdent creator = data.getCreator();
        final TextStyle end = beginHeader(entry, primary, secondary);
        entry.appendBold(creator.getName() != null ? creator.getName() : String.valueOf(creator.getEmail()));
        entry.appendStyled(" commented at ", secondary);
        entry.append(dateFormat.format(creator.getDate()));
        final PersonIdent lastUpdate = data.getLastUpdate();
        if (lastUpdate != null) {
            entry.appendStyled(", last updated at ", secondary);
            entry.append(dateFormat.format(lastUpdate.getDate()));
        }
        endHeader(entry, end);
        entry.setStyle(null);
        return !data.getText().isBlank();
    }
}
