package norterex;

import org.jetbrains.annotations.NotNull;

public final class ClassLoaderSetup {
    private ClassLoaderSetup() {
    }

    /**
     * Makes the given class loader the context class loader of the current thread.
     */
    public static void setup(@NotNull ClassLoader classLoader, @NotNull Logger log) {
        Thread.currentThread().setContextClassLoader(classLoader);
        log.debug("context class loader: " + classLoader);
    }
}
