package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A top-level window of the application whose content is a repository, a log, a blame or a file.
 */
public interface ContentFrame {
    @NotNull
    UiContext getUiContext();

    /** Shows the window, or brings it to the front if it is shown already. */
    void displayVersion();
}
