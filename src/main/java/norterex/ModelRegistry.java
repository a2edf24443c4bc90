package norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The models the working tree windows have read last, by repository; a model is released when its repository is closed.
 */
final class ModelRegistry {
    private static final Map<Path, Model> MODELS = new ConcurrentHashMap<>();

    private ModelRegistry() {
    }

    static void register(@NotNull Model model) {
        MODELS.put(model.getId(), model);
    }

    @Nullable
    static Model find(@NotNull Path id) {
        return MODELS.get(id);
    }

    static void release(@NotNull Path id) {
        MODELS.remove(id);
    }
}
