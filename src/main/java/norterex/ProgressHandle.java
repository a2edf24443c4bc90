package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One section of a progress display; each source shows its own status text in it.
 */
public interface ProgressHandle {
    /** Shows the text for the source, or removes the source's text when null. */
    void setText(@NotNull Object source, @Nullable String text);
}
