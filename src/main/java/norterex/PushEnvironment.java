package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * What a push started from the user interface needs: the action environment and the application.
 */
public final class PushEnvironment {
    private final ActionEnvironment environment;
    private final AppContext appContext;

    public PushEnvironment(@NotNull ActionEnvironment environment, @NotNull AppContext appContext) {
        this.environment = environment;
        this.appContext = appContext;
    }

    @NotNull
    public ActionEnvironment getEnvironment() {
        return environment;
    }

    @NotNull
    public AppContext getAppContext() {
        return appContext;
    }
}
