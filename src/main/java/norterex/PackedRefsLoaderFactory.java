package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates {@link PackedRefsLoader} instances for repositories.
 */
public interface PackedRefsLoaderFactory {
    @NotNull
    PackedRefsLoader create(@NotNull Repository2 repo);
    /**
     * Default creates a new PackedRefsCache for each repository.
     */
    PackedRefsLoaderFactory DEFAULT = PackedRefsCache::new;
}
