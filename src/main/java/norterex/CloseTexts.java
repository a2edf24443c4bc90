package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The word for closing a window, which is exiting when it is the last one.
 */
public final class CloseTexts {
    private CloseTexts() {
    }

    @NotNull
    public static String getCloseOrExitText(boolean exiting) {
        return exiting ? "Exit" : "Close";
    }
}
