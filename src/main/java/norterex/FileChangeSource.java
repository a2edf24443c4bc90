package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * The changes under review on the hosting providers, by changed files.
 */
public final class FileChangeSource extends HostingChangeSource {
    public FileChangeSource(@NotNull AppContext appContext) {
        super(appContext);
    }
}
