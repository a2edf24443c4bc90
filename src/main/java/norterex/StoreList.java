/*
 * Treats the list stored under one key of the owner's values map as a list of entries, each map
 * wrapped by the owner as a SettingsStore of its own. Every access to that list runs inside the
 * owner's lock. Methods that change it call changed on the owner only after releasing the lock, so
 * listeners run unlocked. write does the same for arbitrary code, which gives one notification for
 * many changes.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A list of sections kept under one key of a {@link SettingsStore}. Its entries are sections themselves;
 * {@link #read} and {@link #write} run code that works on several entries as one step.
 */
public final class StoreList {
    @NotNull
    private final SettingsStore owner;
    @NotNull
    private final String key;

    StoreList(@NotNull SettingsStore owner, @NotNull String key) {
        this.owner = owner;
        this.key = key;
    }

    @Nullable
    public Object read(@NotNull Supplier<?> reader) {
        // Holds the owner's lock for the whole supplier, so several lookups see one consistent
        // state; no change is reported.
        synchronized (owner.lock) {
            return reader.get();
        }
    }

    /** Runs the changes with the tree locked and reports one change at the end. */
    @Nullable
    public Object write(@NotNull Supplier<?> writer) {
        final Object result;
        synchronized (owner.lock) {
            // changed runs outside the lock, even when the writer changed nothing; an exception
            // from the writer skips it.
            result = writer.get();
        }
        owner.changed();
        return result;
    }

    @NotNull
    public List<SettingsStore> getEntries() {
        synchronized (owner.lock) {
            // The list is built fresh under the lock, so later adds or removes do not alter a list
            // already returned.
            final List<SettingsStore> entries = new ArrayList<>();
            for (Map<String, Object> map : maps(false)) {
                entries.add(owner.wrap(map));
            }
            return entries;
        }
    }

    public void forEachEntry(@NotNull Consumer<SettingsStore> action) {
        getEntries().forEach(action);
    }

    public void forEach(@NotNull Consumer<SettingsStore> action) {
        forEachEntry(action);
    }

    @NotNull
    public <T> List<T> mapEntries(@NotNull Function<SettingsStore, T> mapper) {
        final List<T> result = new ArrayList<>();
        for (SettingsStore entry : getEntries()) {
            result.add(mapper.apply(entry));
        }
        return result;
    }

    @NotNull
    public List<SettingsStore> filterEntries(@NotNull Predicate<SettingsStore> filter) {
        final List<SettingsStore> result = new ArrayList<>();
        for (SettingsStore entry : getEntries()) {
            if (filter.test(entry)) {
                result.add(entry);
            }
        }
        return result;
    }

    public void removeEntriesIf(@NotNull Predicate<SettingsStore> filter) {
        final boolean removed;
        synchronized (owner.lock) {
            // The filter runs under the lock on new wrappers, and changed fires only if at least
            // one map was removed.
            removed = maps(false).removeIf(map -> filter.test(owner.wrap(map)));
        }
        if (removed) {
            owner.changed();
        }
    }

    /** Replaces the entries by the given ones, which are entries of this list. */
    public void setEntries(@NotNull Collection<SettingsStore> entries) {
        synchronized (owner.lock) {
            // With create set, an empty list is stored under the key when there was none. An entry
            // given twice appears twice, in the collection's iteration order.
            final List<Map<String, Object>> maps = maps(true);
            final List<Map<String, Object>> kept = new ArrayList<>();
            for (SettingsStore entry : entries) {
                kept.add(entry.values);
            }
            maps.clear();
            maps.addAll(kept);
        }
        owner.changed();
    }

    @NotNull
    public SettingsStore addEntry() {
        final SettingsStore entry;
        synchronized (owner.lock) {
            final Map<String, Object> map = new LinkedHashMap<>();
            // The map joins the list before the lock is released, so the returned entry is already
            // part of the list when listeners are told.
            maps(true).add(map);
            entry = owner.wrap(map);
        }
        owner.changed();
        return entry;
    }

    /** The first entry whose value of the key equals the given value, or {@code null}. */
    @Nullable
    public SettingsStore findEntry(@NotNull String valueKey, @NotNull Object value) {
        // Values compare as strings: an entry whose string is "5" matches the Integer 5, because
        // both sides become "5". Passing no init means nothing is created.
        return findOrCreate(entry -> Objects.equals(entry.getString(valueKey, null), String.valueOf(value)), null);
    }

    @NotNull
    public SettingsStore findOrAddEntry(@NotNull String valueKey, @NotNull Object value) {
        // With an init given, findOrCreate cannot return null; a new entry gets the key set to the
        // value's string form.
        return Objects.requireNonNull(findOrCreate(entry -> Objects.equals(entry.getString(valueKey, null), String.valueOf(value)),
                                                   entry -> entry.setString(valueKey, String.valueOf(value))));
    }

    /** The first entry the filter accepts; when none does, a new entry set up by {@code init}, if given. */
    public SettingsStore findOrCreate(@NotNull Predicate<SettingsStore> filter, @Nullable Consumer<SettingsStore> init) {
        synchronized (owner.lock) {
            for (Map<String, Object> map : maps(false)) {
                final SettingsStore entry = owner.wrap(map);
                if (filter.test(entry)) {
                    return entry;
                }
            }
        }
        if (init == null) {
            return null;
        }
        // addEntry notifies listeners before init runs, so at that moment they see the new entry
        // still empty.
        final SettingsStore entry = addEntry();
        init.accept(entry);
        return entry;
    }

    public void remove(@NotNull SettingsStore entry) {
        final boolean removed;
        synchronized (owner.lock) {
            // Matching is by identity of the backing map, so a different entry with equal values
            // stays.
            removed = maps(false).removeIf(map -> map == entry.values);
        }
        if (removed) {
            owner.changed();
        }
    }

    public void removeEntry(@NotNull SettingsStore entry) {
        remove(entry);
    }

    public void insert(int index, @NotNull SettingsStore entry) {
        synchronized (owner.lock) {
            final List<Map<String, Object>> maps = maps(true);
            // The index is clamped into 0..size: -3 inserts at the front, and 99 in a list of 2
            // appends at index 2.
            maps.add(Math.min(Math.max(0, index), maps.size()), entry.values);
        }
        owner.changed();
    }

    /** The maps of the list; called with the lock held. */
    @NotNull
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> maps(boolean create) {
        // Reading drops any non-map items from a stored list. Without a list under the key, a new
        // one is returned and is stored only when create is set, so reads never add the key.
        final Object list = owner.values.get(key);
        if (list instanceof List) {
            final List<Object> items = (List<Object>) list;
            items.removeIf(item -> !(item instanceof Map));
            return (List<Map<String, Object>>) list;
        }
        final List<Map<String, Object>> created = new ArrayList<>();
        if (create) {
            owner.values.put(key, created);
        }
        return created;
    }
}
