package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One side of a file compare: its title, where its content comes from and, when it can be edited, its file.
 */
public interface CompareSide {
    @NotNull
    String getName();

    @NotNull
    Source getSource();

    /** The line separator to write when the side is saved; null to keep those of the content. */
    @Nullable
    LineSeparatorProvider getLineSeparator();

    /** The content of the side; null when it has none, e.g. a file that does not exist. */
    @Nullable
    StreamMapper getEncoding();

    /** The file shown on this side, if it can be edited. */
    @Nullable
    EditableFile getEditableFile();

    /** Where the content of a side comes from. */
    interface Source {
        /** The revision of the content; null for a file of the working tree. */
        @Nullable
        Revision getRevision();
    }
}
