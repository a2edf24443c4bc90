package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * The changes under review on the hosting providers, by commits.
 */
public final class CommitChangeSource extends HostingChangeSource {
    public CommitChangeSource(@NotNull AppContext appContext) {
        super(appContext);
    }
}
