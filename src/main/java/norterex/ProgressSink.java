package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Writes the line breaks of a text that is saved; {@link LineEnding#getSeparator()} gives them.
 */
public interface ProgressSink {
    /** The characters that end a line, null to keep those of the text. */
    @Nullable
    String getSeparator();
}
