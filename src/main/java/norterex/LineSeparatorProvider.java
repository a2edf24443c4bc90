package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Decides the line separators with which the text of a file is written.
 */
public interface LineSeparatorProvider {
    /** The characters that end each line; null to keep the line breaks of the text. */
    @Nullable
    String getSeparator();
}
