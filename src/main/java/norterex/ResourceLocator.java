package norterex;

import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResourceLocator {
    private ResourceLocator() {
    }

    /**
     * @return the resource beside the given class (an absolute name starts with a slash), or {@code null}
     */
    @Nullable
    public static URL getResource(@NotNull Class<?> base, @NotNull String name) {
        URL url = base.getResource(name);
        if (url == null) {
            final ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader != null) {
                url = loader.getResource(name.startsWith("/") ? name.substring(1) : name);
            }
        }
        return url;
    }
}
