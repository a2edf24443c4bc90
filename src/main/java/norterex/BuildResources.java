package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The resources of the installed build.
 */
public final class BuildResources {
    private static final BuildResources INSTANCE = new BuildResources();

    private BuildResources() {
    }

    @NotNull
    public static BuildResources getInstance() {
        return INSTANCE;
    }
}
