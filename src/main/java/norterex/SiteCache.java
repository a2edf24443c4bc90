package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores the cached data associated with a site.
 *
 * <p>Cached data is kept in an in-memory map in front of a
 * {@link KeyValueStore} store.</p>
 */
class SiteCache {

  /**
   * Nothing is written to the store until {@link #flush()} is called.
   *
   * @param name The name of the site.
   * @param id The UUID associated with the site.
   * @param preferences The store the cached data is read from and written to.
   */
  public SiteCache(
      @NotNull String name, @NotNull UUID id, @NotNull KeyValueStore preferences
  ) {
    this.entries = new HashMap<>();
    this.providerName = name;
    this.providerId = id;
    this.store = preferences;
  }

  /**
   * Returns the value associated with {@code key}, or {@code null} if there
   * is none.
   *
   * @param key Property key. It is combined with the provider's name and id
   *            to form the preference key.
   */
  public @Nullable String lookup(@NotNull String key) {
    String wrappedKey =
        CachedSite.encodeKey(new ProviderKey(providerName, providerId, key));
    // containsKey is used rather than a null check, so a key already found missing is not read
    // from the store again.
    if (entries.containsKey(wrappedKey)) {
      return entries.get(wrappedKey);
    } else {
      StoredEntry entry = store.getEntry(wrappedKey);
      String value = entry != null ? entry.getValue() : null;
      // A missing preference is cached as null.
      entries.put(wrappedKey, value);
      return value;
    }
  }

  /**
   * Stores a value under {@code key}.
   */
  public void put(@NotNull String key, @Nullable String data) {
    // This replaces any value read earlier under the same key.
    entries.put(
        CachedSite.encodeKey(new ProviderKey(providerName, providerId, key)),
        data
    );
  }

  /**
   * Writes all cache contents to the store.
   */
  public void flush() {
    // Every entry is written, including ones that were only read and unchanged, and null values.
    // The map is not cleared afterwards.
    for (String key : entries.keySet()) {
      store.setValue(key, entries.get(key));
    }
  }

  /**
   * The in-memory values by preference key. These may differ from the
   * store until {@link #flush()} is called.
   */
  final Map<String,String> entries;

  private final @NotNull String providerName;

  private final @NotNull UUID providerId;

  private final KeyValueStore store;

}
