package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A hosting provider account as stored in the hosting provider settings: its id, the provider type, the name
 * the user gave it and the provider-specific settings, from which the site used to connect is created.
 */
public abstract class ConfiguredProvider extends ProviderEntry implements ProviderSite {
    @NotNull
    private final Map<String, String> values;

    /**
     * @param store the stored settings of the account; {@code null} for a new account
     */
    protected ConfiguredProvider(@NotNull UUID uuid, @NotNull String providerId, @Nullable SettingsStore store) {
        // The name falls back to the provider id for a new account or a store without a name.
        super(uuid, providerId, store != null ? store.getString("name", providerId) : providerId);
        // The account edits its own map; the store sees the changes only through saveTo.
        values = store != null ? new HashMap<>(store.getValues()) : new HashMap<>();
    }

    @Nullable
    public static UUID readUuid(@NotNull String key, @NotNull SettingsStore store) {
        // A missing or malformed uuid gives null instead of an exception.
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
        // A null uuid removes the key, so no stale id is left behind.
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

    /** Writes the account to its entry of the list, adding the entry if there is none yet. */
    @NotNull
    public final synchronized SettingsStore saveTo(@NotNull StoreList list) {
        final SettingsStore store = list.findOrAddEntry("uuid", getUuid().toString());
        // The values are written first so that a "uuid" or "name" key among them is overwritten by
        // the account's own id and name.
        store.putValues(values);
        store.setString("uuid", getUuid().toString());
        store.setString("name", getName());
        return store;
    }

    public final boolean matchesEntry(@NotNull SettingsStore store) {
        // An entry without a readable uuid never matches, because getUuid is never null.
        return Objects.equals(getUuid(), uuidOf(store));
    }

    @NotNull
    @Override
    public Object getTarget() {
        return this;
    }

    @Override
    public boolean isEnabled() {
        // A missing key counts as enabled; only the exact text "false" disables the account.
        return !"false".equals(getValue("enabled"));
    }

    /** The account's value, e.g. the user it is signed in as; empty while unknown. */
    @NotNull
    @Override
    public String getValue() {
        final String value = getValue("value");
        return value != null ? value : "";
    }

    /** Takes over what changed while the site was in use, e.g. the user it is signed in as. */
    public synchronized void update(@NotNull CachedSite site) {
        setValue("value", site.getValue());
    }

    @Override
    public void applyData(@NotNull CachedSite site) {
        update(site);
    }

    /**
     * The configured site of this account.
     *
     * @return {@code null} if there is none
     */
    @Nullable
    public CachedSite createSite(@NotNull HostingSettings settings, @Nullable ProviderEditContext editContext) {
        // A site already in the settings is reused rather than loaded a second time.
        for (ProviderSite site : settings.getSites()) {
            if (site instanceof CachedSite cachedSite && cachedSite.getId().equals(getUuid())) {
                return cachedSite;
            }
        }
        // the site keeps its data (e.g. the token) in the saved passwords; opening them may ask for the master password
        final KeyValueStore preferences = settings.getPreferences(editContext != null ? PasswordStoreScope.of(editContext.getUiContext()) : PasswordStoreScope.DEFAULT);
        // No site is created when the preferences cannot be opened.
        if (preferences == null) {
            return null;
        }
        final CachedSite site = HostingProviders.getById(getProviderId()).loadCachedSite(this, getUuid(), preferences);
        // The loaded site starts with the value stored with the account.
        site.setValue(getValue());
        return site;
    }

    /** Whether pushing to a new repository of this account creates the upstream remote; stored with the account. */
    @Override
    public boolean isCreateUpstream() {
        // A missing key parses as false.
        return Boolean.parseBoolean(getValue("createUpstream"));
    }

    @Override
    public void setCreateUpstream(boolean createUpstream) {
        setValue("createUpstream", String.valueOf(createUpstream));
    }

    @Nullable
    protected final synchronized String getValue(@NotNull String key) {
        return values.get(key);
    }

    protected final synchronized void setValue(@NotNull String key, @Nullable String value) {
        if (value != null) {
            values.put(key, value);
        } else {
            values.remove(key);
        }
    }
}
