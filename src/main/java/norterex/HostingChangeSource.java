package norterex;

import java.util.List;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * A source of changes under review on the configured hosting providers, as the window's branches view lists them.
 */
public abstract class HostingChangeSource {
    @NotNull
    private final AppContext appContext;

    protected HostingChangeSource(@NotNull AppContext appContext) {
        this.appContext = appContext;
    }

    /** The configured hosting providers this source reads from. */
    @NotNull
    public List<?> getProviders() {
        return appContext.getHostingProviders().getAllProviders();
    }
}
