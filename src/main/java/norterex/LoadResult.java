package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What a {@link ResourceLoader} loaded: the resources, none in {@link #EMPTY}.
 */
public final class LoadResult {
    public static final LoadResult EMPTY = new LoadResult(Collections.emptyList());

    @NotNull
    private final List<?> resources;

    public LoadResult(@NotNull List<?> resources) {
        this.resources = List.copyOf(resources);
    }

    public boolean isEmpty() {
        return resources.isEmpty();
    }
}
