package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Shows what a window is doing in its status bar.
 */
public interface StatusBarHandler {
    /**
     * Text may be null.
     */
    void setText(@Nullable String text);
}
