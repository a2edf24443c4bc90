package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository that remembers the hosting account it belongs to by the provider key of {@link CachedSite#encodeKey}.
 */
public interface ProviderLinkedRepository {
    @NotNull
    String getProviderKey();
}
