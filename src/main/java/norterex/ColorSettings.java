package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the commit colors depend on: the context the repository is in and whether its coloring is switched on.
 */
public interface ColorSettings {
    @Nullable
    Lane getLane();

    @NotNull
    Options getOptions();

    interface Options {
        boolean isEnabled();
    }
}
