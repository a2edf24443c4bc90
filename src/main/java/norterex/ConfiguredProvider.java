package norterex;

import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A hosting provider account as stored in the hosting provider settings, from which the site used to
 * connect to the provider is created.
 */
public abstract class ConfiguredProvider extends ProviderEntry {
    protected ConfiguredProvider(@NotNull UUID uuid, @NotNull String providerId, @NotNull String name) {
        super(uuid, providerId, name);
    }

    @Nullable
    public static UUID readUuid(@NotNull String key, @NotNull SettingsStore store) {
        final String text = store.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static void writeUuid(@NotNull String key, @Nullable UUID uuid, @NotNull SettingsStore store) {
        if (uuid != null) {
            store.setString(key, uuid.toString());
        } else {
            store.remove(key);
        }
    }

    @Nullable
    public static UUID uuidOf(@NotNull SettingsStore store) {
        return readUuid("uuid", store);
    }

    /** Writes the provider to its entry of the list, adding the entry if there is none yet. */
    @NotNull
    public final SettingsStore saveTo(@NotNull StoreList list) {
        final SettingsStore store = list.findOrAddEntry("uuid", getUuid().toString());
        store.setString("name", getName());
        writeTo(store);
        return store;
    }

    public final boolean matchesEntry(@NotNull SettingsStore store) {
        return Objects.equals(getUuid(), uuidOf(store));
    }

    /** Writes the provider-specific settings. */
    protected abstract void writeTo(@NotNull SettingsStore store);

    /** Takes over the settings that changed while the site was in use, e.g. a renewed token. */
    public abstract void update(@NotNull CachedSite site);

    /**
     * The site to connect with; with an edit context the user may be asked for missing settings.
     *
     * @return {@code null} if the user cancelled
     */
    @Nullable
    public abstract CachedSite createSite(@NotNull HostingSettings settings, @Nullable ProviderEditContext editContext);
}
