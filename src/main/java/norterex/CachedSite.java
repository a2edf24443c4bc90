package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link ProviderSite} with a target object, id and name, whose
 * provider-specific properties are cached in a {@link SiteCache}.
 */
public abstract class CachedSite implements ProviderSite {

  /**
   * Builds the preference key for a provider-specific property.
   */
  public static @NotNull String encodeKey(@NotNull ProviderKey p) {
    // Parts are joined by tabs after the "provider" marker. A name or key that contains a tab
    // splits into more than four parts, so decodeKey returns null for it.
    return "provider\t" + p.name + "\t" + p.id.toString() + "\t" + p.key;
  }

  /**
   * Decodes a provider-specific preference key.
   */
  public static @Nullable ProviderKey decodeKey(@NotNull String key) {
    // Only the prefix is checked here. The part count and the UUID below decide whether the key is
    // accepted.
    if (!key.startsWith("provider")) {
      return null;
    } else {
      // String.split drops trailing empty strings. A key encoded with an empty property key gives
      // three parts and is rejected.
      String[] parts = key.split("\t");
      if (parts.length != 4) {
        return null;
      } else try {
        return new ProviderKey(
            parts[1], UUID.fromString(parts[2]), parts[3]
        );
      } catch (IllegalArgumentException ex) {
        return null;
      }
    }
  }

  @Override
  public final @NotNull Object getTarget() {
    return target;
  }

  @Override
  public final @NotNull UUID getId() {
    return id;
  }

  @Override
  public final @NotNull String getName() {
    return name;
  }

  public abstract boolean isSupported();

  /**
   * Sets a cached property; it is written to the preference store by
   * {@link #clearCache()}.
   */
  protected final void putCached(@NotNull String key, @Nullable String data) {
    // A null value is cached too and is later written to the store as null.
    this.cache.put(key, data);
  }

  /**
   * Retrieves a cached property, reading it from the preference store if
   * it isn't cached yet.
   */
  protected final @Nullable String getCached(@NotNull String key) {
    return this.cache.lookup(key);
  }

  @Override
  public final boolean isEnabled() {
    return enabled;
  }

  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public final @NotNull String getValue() {
    return value;
  }

  public final void setValue(@NotNull String value) {
    this.value = value;
  }

  public final boolean isFlagged() {
    return flagged;
  }

  public final void setFlagged(boolean flagged) {
    this.flagged = flagged;
  }

  /**
   * Writes all cached properties to the preference store.
   */
  public final void clearCache() {
    // The entries stay in memory after being written, so later lookups still come from the cache.
    cache.flush();
  }

  /**
   * Replaces the cached properties of this object with those of another.
   */
  protected final void copyCacheFrom(CachedSite other) {
    // The copied entries keep their keys encoded with the other site's name and id.
    cache.entries.clear();
    cache.entries.putAll(other.cache.entries);
  }

  protected CachedSite(
      @NotNull Object target, @NotNull UUID id, @NotNull String name,
      @NotNull KeyValueStore data
  ) {
    // The value starts empty so that getValue never returns null before setValue.
    this.value = "";
    this.target = target;
    this.id = id;
    this.name = name;
    this.cache = new SiteCache(name, id, data);
  }

  private final SiteCache cache;

  private final @NotNull Object target;

  private final @NotNull UUID id;

  private final @NotNull String name;

  private boolean enabled;

  private boolean flagged;

  private @NotNull String value;

}
