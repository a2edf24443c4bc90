/*
 * Keeps a static registry of hosting provider types and persists the configured provider accounts
 * built from them. The instance also stores SSH server fingerprints, URL-to-account mappings and
 * root-to-account mappings in one settings store. setup must run before getEnabled, getSupported,
 * findEnabledByUrl or any loading of an entry, because they read the static context node. The
 * constructor migrates legacy keys, normalizes provider ids, and assigns or deduplicates account
 * UUIDs. It then builds in-memory URL and root indexes that only point to surviving accounts.
 * Lookups turn stored entries into ConfiguredProvider objects through the registered type whose
 * name matches the entry's providerId.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HostingProviders extends SettingsBase implements ServerFingerprints, HttpClient {

    private static final Logger LOG;
    /**
     * Read only by getSupported; when it is false, only the eight listed type ids survive there.
     */
    private static final BooleanProperty allowDeprecated;
    /**
     * Registered provider types in registration order; only setup adds to this list, so every
     * lookup that scans it returns the first type with a matching name.
     */
    private static final List providers;
    /**
     * Its type decides whether deprecated provider types are enabled and loadable; it stays null
     * until setup runs.
     */
    private static Node context;
    private final HostingSettings settings;
    private final UsageStats tracker;
    /**
     * Configured accounts; each entry carries a "providerId" naming its type and a "uuid" that the
     * constructor makes unique.
     */
    private final StoreList providersStore;
    /**
     * Entries pairing a "server" with its "fingerprint"; setFingerprint keeps one entry per
     * server.
     */
    private final StoreList fingerprints;
    /**
     * Stored "url" to "uuid" mappings; urlIndex is rebuilt from these at construction and both are
     * kept in step by updateIndex.
     */
    private final StoreList urlUuids;
    /**
     * Stored "root" path to "uuid" mappings, which back rootIndex in the same way.
     */
    private final StoreList rootUuids;
    private final Map urlIndex;
    private final Map rootIndex;

    /**
     * Calling it again appends the providers a second time; the earlier registrations stay in
     * place and still win in every lookup.
     */
    public static void setup(Node context, @NotNull HostingProvider... providers) {
        HostingProviders.context = context;

        Lists.addAll(HostingProviders.providers, (Collection) Arrays.asList(providers));
    }

    public static HostingProviders create(@NotNull Path dir, SettingsBackendFactory backendFactory, @NotNull HostingSettings settings, @NotNull UsageStats usageStats, @NotNull Set pluggableSettings) {
        return new HostingProviders(dir.resolve("hosting-providers.yml"), backendFactory, settings, usageStats, pluggableSettings);
    }

    /**
     * Returns a new mutable list, which getSupported relies on when it removes entries. Example:
     * for types [A, B] where B is deprecated and the node type disallows deprecated types, the
     * result is [A].
     */
    public static List<HostingProvider> getEnabled() {
        final List result;

        result = new ArrayList();

        final boolean showDeprecated;

        showDeprecated = context.getType().allowsDeprecated();

        for (final HostingProvider provider : (List<HostingProvider>) HostingProviders.providers) {
            if (!showDeprecated && provider.isDeprecated()) {
                continue;
            }

            result.add(provider);
        }

        return result;
    }

    public static List getSupported() {
        final List result;

        result = getEnabled();

        // When the experimental property is on, every enabled type is kept; otherwise a type whose
        // name is outside the eight ids (say "x") is removed.
        if (!HostingProviders.allowDeprecated.getValue()) {
            final Set supportedIds;

            supportedIds = Set.of("azure.com", "azure.onPremise", "bitbucket", "github.com", "github.enterprise", "gitlab.com", "gitlab.selfHosted", "stash");

            result.removeIf((Predicate<HostingProvider>) provider -> !supportedIds.contains(provider.getTypeName()));
        }

        return result;
    }

    /**
     * Searches every registered type, deprecated ones included, and throws GitRuntimeException
     * instead of returning null when no type name equals id.
     */
    @NotNull
    public static HostingProvider getById(@NotNull String id) {
        for (final HostingProvider provider : (List<HostingProvider>) HostingProviders.providers) {
            if (provider.getTypeName().equals(id)) {
                return provider;
            }
        }

        throw new GitRuntimeException();
    }

    /**
     * Returns the first enabled type, in registration order, whose supports accepts the URL, so
     * registration order decides between two types that both match.
     */
    @Nullable
    public static HostingProvider findEnabledByUrl(@NotNull Location url) {
        for (final HostingProvider provider : getEnabled()) {
            if (provider.supports(url)) {
                return provider;
            }
        }

        return null;
    }

    static {
        LOG = LoggerFactory.getLogger("norterex.hostingProvider");

        allowDeprecated = new AllowDeprecatedSetting();
        providers = new ArrayList();
    }

    /**
     * Runs migration, id normalization and UUID cleanup inside one store write, and only
     * afterwards builds the indexes, so that buildIndex sees the final set of account UUIDs.
     */
    private HostingProviders(Path file, SettingsBackendFactory backendFactory, final HostingSettings settings, UsageStats tracker, Set pluggableSettings) {
        super(file, backendFactory, "hostingProviders.xml", pluggableSettings);

        this.settings = settings;
        this.tracker = tracker;

        providersStore = store.getList("providers");
        fingerprints = store.getList("fingerprint");
        urlUuids = store.getList("urlUuid");
        rootUuids = store.getList("rootUuid");

        final Set allUuids;

        // Collects the UUID strings of the accounts that are kept; buildIndex uses it to drop
        // mappings that point to removed accounts.
        allUuids = new HashSet();

        ((WritableSettingsStore) store).write(() -> {
            // Must come before the loop below, so that entries moved from legacy keys are also
            // normalized and get UUIDs.
            migrateLegacy();

            // entries without UUID get a new one, entries with an already used UUID are dropped
            providersStore.removeEntriesIf(entry -> {
                normalizeProviderId(entry);

                final UUID uuid;
                uuid = ConfiguredProvider.readUuid("uuid", entry);
                // An entry without a UUID is kept and given a random one; no stored mapping can
                // refer to that new UUID yet.
                if (uuid == null) {
                    ConfiguredProvider.writeUuid("uuid", UUID.randomUUID(), entry);
                    return false;
                }

                // Example: for entries with UUIDs u1, none, u1, the first is kept, the second gets
                // a new UUID, and the third is removed because add returns false.
                return !allUuids.add(uuid.toString());
            });

            return null;
        });

        // Stored URLs are parsed with Location.parse and UUIDs with UUID.fromString; a bad UUID
        // string throws IllegalArgumentException and is skipped by buildIndex.
        urlIndex = buildIndex(allUuids::contains, urlUuids, "url", (Function<String, Location>) s -> Location.parse(s), "uuid", (Function<String, UUID>) s -> UUID.fromString(s));
        // Path.of throws InvalidPathException, a subclass of IllegalArgumentException, so
        // unparsable roots are skipped too.
        rootIndex = buildIndex(allUuids::contains, rootUuids, "root", (Function<String, Path>) s -> Path.of(s), "uuid", (Function<String, UUID>) s -> UUID.fromString(s));

        // Records one usage event per configured account, keyed by its providerId, or by "unknown"
        // when the entry has none.
        providersStore.forEachEntry(entry -> tracker.recordInvocation("provider.configuration." + entry.getString("providerId", "unknown")));
    }

    @Nullable
    @Override
    public String getFingerprint(@NotNull String location) {
        // Returns null both when no entry has this server and when its entry lacks a fingerprint.
        return (String) fingerprints.read(() -> {
            final SettingsStore mapping;

            mapping = fingerprints.findEntry("server", location);

            return mapping != null ? mapping.getString("fingerprint", null) : null;
        });
    }

    @Override
    public void setFingerprint(@NotNull final String server, @NotNull final String fingerprint) {
        fingerprints.write(() -> {
            // Updates the existing entry for the server or adds one, so a server never gets a
            // second fingerprint entry through this method.
            fingerprints.findOrAddEntry("server", server).setString("fingerprint", fingerprint);

            return null;
        });
    }

    public HostingSettings getSettings() {
        return settings;
    }

    @NotNull
    public List getProviderList(@Nullable String selectedType) {
        final List providers;

        providers = findProviders(selectedType);

        return new ArrayList(providers);
    }

    @NotNull
    public List getAllProviders() {
        final List result;

        result = (List) Assertions.assertNotNull(
                providersStore.read(() -> {
                    return (List) providersStore.getEntries()
                            .stream()
                            .map(store -> toProvider(store, null))
                            .filter(provider -> provider != null)
                            .collect(Collectors.toList());
                })
        );

        return result;
    }

    /** The configured providers, among which the one that serves a site is looked up. */
    @NotNull
    public List getActions() {
        return getAllProviders();
    }

    public void setProviders(@NotNull final Collection providers) {
        // Must be called on the UI thread. The list is set to the stores produced by each
        // provider's saveTo, in collection order, and each store is stamped with the provider's
        // providerId.
        UiThread.checkAccess();

        providersStore.write(() -> {
            providersStore.setEntries((Collection) ((Collection<ConfiguredProvider>) providers).stream()
                    .map(provider -> {
                        final SettingsStore store;

                        store = provider.saveTo(providersStore);
                        store.setString("providerId", provider.getProviderId());

                        return store;
                    })
                    .collect(Collectors.toList()));

            return null;
        });
    }

    @NotNull
    public List getNames() {
        final List names;

        names = Lists.ordered((Collection) getAllProviders(), Orderings.byText((Function<ConfiguredProvider, String>) (provider -> provider.getName())));

        return names;
    }

    @NotNull
    public List findProviders(@Nullable String type) {
        final List result;

        // With a type, entries of any other providerId become null; with a null type, every
        // loadable entry is mapped. The nulls are then removed.
        result = providersStore.mapEntries(store -> toProvider(store, type != null ? t -> type.equals(t) : null));
        result.removeIf(Objects::isNull);

        return result;
    }

    public void saveProvider(@NotNull ConfiguredProvider provider) {
        // Must be called on the UI thread. saveTo picks the entry to write, and the providerId is
        // set on it so toProvider can resolve the type later.
        UiThread.checkAccess();

        providersStore.write(() -> {
            provider.saveTo(providersStore).setString("providerId", provider.getProviderId());

            return null;
        });
    }

    public void updateProvider(ConfiguredProvider provider, CachedSite site) {
        // update runs first so that saveTo writes the refreshed site data; saveTo is then called
        // once for each entry that matchesEntry accepts.
        provider.update(site);

        providersStore.write(() -> {
            providersStore.forEachEntry(store -> {
                if (provider.matchesEntry(store)) {
                    provider.saveTo(this.providersStore);
                }
            });

            return null;
        });
    }

    @NotNull
    @SuppressWarnings("unchecked")
    public <T extends CachedSite> T resolveProvider(@NotNull ProviderSite providerSite, boolean edit, @Nullable UiContext context) throws CancelledException {
        CachedSite result;

        Assertions.assertTrue(!edit || context != null);

        if (providerSite instanceof CachedSite) {
            result = (CachedSite) providerSite;

            return (T) result;
        }

        Assertions.assertTrue(providerSite instanceof ConfiguredProvider);

        result = ((ConfiguredProvider) providerSite).createSite(settings, context == null || !edit ? null : ProviderEditContext.of(context));
        if (result == null) {
            throw new CancelledException();
        }

        return (T) result;
    }

    /** The signed-in site of a configured account; with {@code edit} the user may be asked for what is missing. */
    @NotNull
    public <T extends CachedSite> T getCredentials(@NotNull ProviderEntry provider, boolean edit, @Nullable UiContext context) throws CancelledException {
        // The cast to ProviderSite throws ClassCastException for a ProviderEntry that is not one.
        return resolveProvider((ProviderSite) provider, edit, context);
    }

    /** The signed-in site of an account; when {@code interactive} the user may be asked for what is missing. */
    @NotNull
    public CachedSite requestCredentials(@NotNull ProviderSite site, boolean interactive, @Nullable UiContext context) throws CancelledException {
        return resolveProvider(site, interactive, context);
    }

    /** Stores the refreshed credentials of a GitLab site in the account entry they belong to. */
    public void refreshCredentials(@NotNull InternalSetting setting, @NotNull GitLabCredentials credentials) {
        // Any other combination of setting and credentials is ignored without notice.
        if (setting instanceof ConfiguredProvider provider && credentials instanceof CachedSite site) {
            updateProvider(provider, site);
        }
    }

    /** Stores what changed in the site of a configured account (e.g. a refreshed token) and returns the site. */
    @NotNull
    public <T extends CachedSite> T resolveProvider(@NotNull ProviderSite provider, @NotNull T site) {
        // Only a ConfiguredProvider is written back; for other sites the given site is just
        // returned.
        if (provider instanceof ConfiguredProvider configuredProvider) {
            updateProvider(configuredProvider, site);
        }
        return site;
    }

    public UsageStats getTracker() {
        return tracker;
    }

    @Nullable
    public UUID getLastCloneProvider() {
        // Kept under "lastCloneProvider" directly in the main store, outside the providers list;
        // null when nothing is stored.
        return ConfiguredProvider.readUuid("lastCloneProvider", store);
    }

    public void setLastCloneProvider(@Nullable UUID uuid) {
        ConfiguredProvider.writeUuid("lastCloneProvider", uuid, store);
    }

    @Nullable
    public ConfiguredProvider findByUrl(@NotNull Location url) {
        final UUID uuidWithTab;
        final UUID uuidWithoutTab;

        uuidWithTab = (UUID) urlIndex.get(url);
        uuidWithoutTab = (UUID) urlIndex.get(Location.parse(url.toEscapedString(true)));

        if (uuidWithTab == null && uuidWithoutTab == null) {
            return null;
        }

        final UUID uuid;

        if (uuidWithTab == null) {
            HostingProviders.LOG.debug("Found entry for URL using encoded URL with UUID " + uuidWithoutTab);
            uuid = uuidWithoutTab;
        } else {
            if (!uuidWithTab.equals(uuidWithoutTab)) {
                HostingProviders.LOG.debug("Found duplicate entries for URL using encoded URL: " + uuidWithoutTab + ", as-supplied URL: " + uuidWithTab);
            }
            uuid = uuidWithTab;
        }

        return (ConfiguredProvider) ((Optional) Assertions.assertNotNull(
                providersStore.read(() -> {
                    return providersStore.getEntries()
                            .stream()
                            .filter(store -> Objects.equals(uuid, ConfiguredProvider.uuidOf(store)))
                            .map(store -> toProvider(store, null))
                            .filter(provider -> provider != null)
                            .findFirst();
                })))
                .orElse(null);
    }

    /** Remembers that the repository at {@code url} belongs to the account {@code provider}. */
    public void link(@NotNull Location url, @NotNull ProviderEntry provider) {
        // Throws ClassCastException when the entry is not a ConfiguredProvider.
        mapUrl(url, (ConfiguredProvider) provider);
    }

    /**
     * A null provider removes the mapping. The store keeps the escaped URL string, which is how
     * buildIndex recreates the key on the next start, while the in-memory index keys on the URL as
     * given.
     */
    public void mapUrl(@NotNull Location url, @Nullable ConfiguredProvider provider) {
        final UUID uuid;

        uuid = provider != null ? provider.getUuid() : null;
        updateIndex(urlIndex, urlUuids, url, uuid, "url", (Function<Location, String>) (value -> value.toEscapedString(true)), "uuid", (Function<UUID, String>) (value -> value.toString()));
    }

    @Nullable
    public ConfiguredProvider findByRoot(@NotNull Path root) {
        final UUID uuid;

        uuid = (UUID) rootIndex.get(root);
        if (uuid == null) {
            return null;
        }

        return (ConfiguredProvider) ((Optional) Assertions.assertNotNull(
                providersStore.read(() -> {
                    return providersStore.getEntries()
                            .stream()
                            .filter(store -> Objects.equals(uuid, ConfiguredProvider.uuidOf(store)))
                            .map(store -> toProvider(store, null))
                            .filter(provider -> provider != null)
                            .findFirst();
                })))
                .orElse(null);
    }

    public void mapRoot(@NotNull Path root, @Nullable UUID providerUuid) {
        // Stores the root as its toString form; a null providerUuid removes the mapping from both
        // index and store.
        updateIndex(rootIndex, rootUuids, root, providerUuid, "root", (Function<Path, String>) (value -> value.toString()), "uuid", (Function<UUID, String>) (value -> value.toString()));
    }

    @Nullable
    public String describe(@NotNull ProviderLinkedRepository repository) {
        final ProviderKey providerKey;

        providerKey = CachedSite.decodeKey(repository.getProviderKey());
        if (providerKey == null) {
            return null;
        }

        for (final ConfiguredProvider provider : (List<ConfiguredProvider>) getAllProviders()) {
            if (Objects.equals(provider.getUuid(), providerKey.getProviderUuid())) {
                return provider.getName() + ": " + providerKey.getName();
            }
        }

        return null;
    }

    /**
     * Runs inside the constructor's store write. It moves fingerprints from the legacy
     * "fingerprintMapping" area into the fingerprint list. It also moves accounts kept under
     * per-type keys into the providers list, removing the old keys as it goes.
     */
    private void migrateLegacy() {
        final SettingsStore store;

        store = this.store.getNode("fingerprintMapping");
        if (store != null) {
            this.store.remove("fingerprintMapping");

            for (final String serverName : SettingsHelper.getChildNames(store)) {
                final String key;
                final String legacy;

                // Each legacy fingerprint is read from a flat key "fingerprintMapping.<server>"
                // and removed; only non-null values become entries.
                key = "fingerprintMapping." + serverName;
                legacy = this.store.getString(key, null);
                this.store.remove(key);

                if (legacy != null) {
                    final SettingsStore entry;

                    entry = fingerprints.addEntry();

                    entry.setString("server", serverName);
                    entry.setString("fingerprint", legacy);
                }
            }
        }

        // move providers stored under the old per-type keys into the providers list
        for (final HostingProvider provider : (List<HostingProvider>) providers) {
            final String oldType;
            final String oldProviderTypeKey;
            final List oldProviderTypeIds;

            oldType = provider.getTypeName();
            // Example: for type "bitbucket", the ids are listed under "ids-bitbucket", and id "3"
            // has its settings in child "bitbucket-3".
            oldProviderTypeKey = "ids-" + oldType;
            oldProviderTypeIds = (List) SettingsHelper.getStringList(oldProviderTypeKey, new ArrayList(), this.store);

            // The key is removed even when it lists no ids, so a later start finds nothing left to
            // migrate for this type.
            this.store.remove(oldProviderTypeKey);

            for (final String oldId : (List<String>) oldProviderTypeIds) {
                final String oldStoreId;

                oldStoreId = oldType + "-" + oldId;

                final SettingsStore oldStore;

                oldStore = this.store.getChild(oldStoreId);
                this.store.remove(oldStoreId);

                if (oldStore != null) {
                    final Map settings;

                    settings = oldStore.getValues();

                    final SettingsStore entry;

                    entry = this.providersStore.addEntry();

                    // The old type name becomes the providerId; the constructor then rewrites the
                    // generic github, gitlab and azure ids through normalizeProviderId.
                    entry.setString("providerId", oldType);
                    entry.putValues(settings);
                }
            }
        }
    }

    @Nullable
    private ConfiguredProvider toProvider(@NotNull SettingsStore store, @Nullable Predicate typeMatch) {
        final String type;

        type = store.getString("providerId", (String) null);
        if (typeMatch != null && !typeMatch.test(type)) {
            return null;
        }

        for (final HostingProvider provider : (List<HostingProvider>) HostingProviders.providers) {
            if (provider.getTypeName().equals(type) && (!provider.isDeprecated() || HostingProviders.context.getType().allowsDeprecated())) {
                return (ConfiguredProvider) provider.loadEntry(store, settings);
            }
        }

        return null;
    }

    private void updateIndex(@NotNull final Map index, StoreList uuids, @NotNull final Object key, @Nullable final Object value, final String keyId, final Function keyToString, final String valueId, final Function valueToString) {
        // Changes the in-memory index first, then the store in one write. All stored mappings
        // whose key string equals keyToString(key) are collected. The first keeps the new value
        // and the rest are removed; a null value removes them all. Example: two stored entries for
        // one URL and a new UUID leave a single entry with that UUID.
        if (value != null) {
            index.put(key, value);
        } else {
            index.remove(key);
        }

        uuids.write(() -> {
            final List allMappings;

            allMappings = uuids.filterEntries(mapping -> {
                final String currentKey;

                currentKey = mapping.getString(keyId, (String) null);

                return currentKey != null && currentKey.equals(keyToString.apply(key));
            });

            // A mapping added here is not in allMappings, so the loop below leaves it untouched.
            if (allMappings.isEmpty() && value != null) {
                final SettingsStore mapping;

                mapping = uuids.addEntry();

                mapping.setString(keyId, (String) keyToString.apply(key));
                mapping.setString(valueId, (String) valueToString.apply(value));
            }

            // only the first mapping for the key is kept
            final Iterator iter;

            iter = allMappings.iterator();
            while (iter.hasNext()) {
                final SettingsStore mapping;

                mapping = (SettingsStore) iter.next();
                // Compared by identity, so only the very first collected mapping is kept or
                // removed as the value decides.
                if (mapping != allMappings.getFirst()) {
                    uuids.removeEntry(mapping);
                } else if (value != null) {
                    mapping.setString(valueId, (String) valueToString.apply(value));
                } else {
                    uuids.removeEntry(mapping);
                }
            }

            return null;
        });
    }

    // replaces the old generic provider ids by the specific ones, depending on whether a root URL is set
    private static void normalizeProviderId(final SettingsStore store) {
        // Other ids, and entries without a providerId (read as "unknown"), stay unchanged.
        // Example: "gitlab" with a rootUrl becomes "gitlab.selfHosted".
        switch (store.getString("providerId", "unknown")) {
            case "github":
                store.setString("providerId", store.getString("rootUrl", null) == null ? "github.com" : "github.enterprise");
                break;
            case "gitlab":
                store.setString("providerId", store.getString("rootUrl", null) == null ? "gitlab.com" : "gitlab.selfHosted");
                break;
            case "azure":
                store.setString("providerId", store.getString("rootUrl", null) == null ? "azure.com" : "azure.onPremise");
                break;
        }
    }

    @NotNull
    private static Map buildIndex(Function isKnown, StoreList uuids, String keyParamId, Function keyParam, String valueParamId, Function valueParam) {
        uuids.removeEntriesIf(store -> {
            final String key;
            final String value;

            key = store.getString(keyParamId, null);
            value = store.getString(valueParamId, null);

            return key == null || value == null || !(Boolean) isKnown.apply(value);
        });

        final Map index;

        index = new HashMap();
        uuids.forEachEntry(store -> {
            final String key;
            final String value;

            key = store.getString(keyParamId, null);
            value = store.getString(valueParamId, null);
            if (key != null && value != null) {
                try {
                    index.put(keyParam.apply(key), valueParam.apply(value));
                } catch (IllegalArgumentException ignored) {
                    // entries that cannot be parsed are skipped
                }

            }
        });

        return index;
    }
}
