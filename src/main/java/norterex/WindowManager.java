package norterex;

import com.miratra.norterex.StartRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens, activates and closes the windows of the application.
 */
public interface WindowManager extends WindowListener.Windows {
    /**
     * Opens the log, blame or DeepGit window that the request asks for.
     *
     * @return false if the path could not be opened that way
     */
    boolean openSpecial(@NotNull String path, @NotNull StartRequest request);

    void openRepository(@Nullable String path, boolean showLog);

    @Override
    void activate();

    /**
     * Closes all windows.
     *
     * @return false if the user cancelled closing
     */
    boolean closeAll();

    /** The preferences that tell which confirmations closing a window asks. */
    @NotNull
    Preferences getCloseConfirmer();
}
