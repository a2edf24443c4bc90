package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The diff caches of the repositories, one per repository and view, created on first use.
 */
public final class DiffCaches {
    private final Map<List<Object>, DiffCache> caches = new HashMap<>();

    @NotNull
    public synchronized DiffCache getOrCreate(@NotNull Model model, @NotNull Supplier<?> contextFactory, @Nullable UiContext owner,
                                              @NotNull String viewKey) {
        return caches.computeIfAbsent(List.of(model.getPath(), viewKey), key -> new ContextCache(contextFactory.get()));
    }

    /** A cache that draws on the context the factory created. */
    private record ContextCache(@NotNull Object context) implements DiffCache {
    }
}
