package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * What the dialogs of a window can use: the repositories' command environment and the application.
 */
public interface DialogServices {
    @NotNull
    CommandEnvironment getEnvironment();

    @NotNull
    AppContext getAppContext();
}
