package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * The changes under review on the hosting providers, by branches.
 */
public final class BranchChangeSource extends HostingChangeSource {
    public BranchChangeSource(@NotNull AppContext appContext) {
        super(appContext);
    }
}
