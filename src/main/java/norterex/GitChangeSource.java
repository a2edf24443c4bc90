package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * The changes under review on the hosting providers, by Git refs.
 */
public final class GitChangeSource extends HostingChangeSource {
    public GitChangeSource(@NotNull AppContext appContext) {
        super(appContext);
    }
}
