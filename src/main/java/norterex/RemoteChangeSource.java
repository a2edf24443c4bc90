package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * The changes under review on the hosting providers, by remotes.
 */
public final class RemoteChangeSource extends HostingChangeSource {
    public RemoteChangeSource(@NotNull AppContext appContext) {
        super(appContext);
    }
}
