package norterex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A section of the settings: named values and nested sections, kept in a tree of maps. Every change is
 * reported to the listener of the whole tree, which writes it to its file.
 */
public final class SettingsStore implements OptionStore, WritableSettingsStore {
    @NotNull
    final Map<String, Object> values;
    @NotNull
    final Object lock;
    @Nullable
    private final Runnable changeListener;

    public SettingsStore(@NotNull Map<String, Object> values, @Nullable Runnable changeListener) {
        this(values, values, changeListener);
    }

    SettingsStore(@NotNull Map<String, Object> values, @NotNull Object lock, @Nullable Runnable changeListener) {
        this.values = values;
        this.lock = lock;
        this.changeListener = changeListener;
    }

    /** Runs the task with the tree locked. */
    @Override
    @Nullable
    public Object write(@NotNull SettingsTask task) {
        synchronized (lock) {
            return task.run();
        }
    }

    @Override
    @NotNull
    public Set<String> getKeys() {
        synchronized (lock) {
            return Set.copyOf(values.keySet());
        }
    }

    public boolean contains(@NotNull String key) {
        synchronized (lock) {
            return values.containsKey(key);
        }
    }

    @Nullable
    public String getString(@NotNull String key, @Nullable String defaultValue) {
        synchronized (lock) {
            final Object value = values.get(key);
            return value == null || value instanceof Map ? defaultValue : value.toString();
        }
    }

    @Nullable
    public String get(@NotNull String key) {
        return getString(key, null);
    }

    @Nullable
    public String get(@NotNull String key, @Nullable String defaultValue) {
        return getString(key, defaultValue);
    }

    /** The hover delay in milliseconds for links stored under the key, at least the minimum. */
    @NotNull
    public LinkHandlingSetting get(int minDelay, int defaultDelay, @NotNull String key) {
        return new LinkHandlingSetting(Math.max(minDelay, getInt(key, defaultDelay)));
    }

    @Override
    public boolean getBoolean(@NotNull String key, boolean defaultValue) {
        final String value = getString(key, null);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public int getInt(@NotNull String key, int defaultValue) {
        final String value = getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /** Sets the value; {@code null} removes it. */
    public void setString(@NotNull String key, @Nullable String value) {
        synchronized (lock) {
            final Object old = value != null ? values.put(key, value) : values.remove(key);
            if (value != null ? value.equals(old) : old == null) {
                return;
            }
        }
        changed();
    }

    public void set(@NotNull String key, @Nullable String value) {
        setString(key, value);
    }

    @Override
    public void setBoolean(@NotNull String key, boolean value) {
        setString(key, String.valueOf(value));
    }

    public long getLong(@NotNull String key, long defaultValue) {
        final String value = getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public void setLong(@NotNull String key, long value) {
        setString(key, String.valueOf(value));
    }

    public void setInt(@NotNull String key, int value) {
        setString(key, String.valueOf(value));
    }

    public void putInt(@NotNull String key, int value) {
        put(key, value);
    }

    public void putLong(@NotNull String key, long value) {
        put(key, value);
    }

    public void putString(@NotNull String key, @Nullable String value) {
        setString(key, value);
    }

    // numbers are kept as numbers, so that they are written as such
    private void put(@NotNull String key, @NotNull Object value) {
        synchronized (lock) {
            if (value.equals(values.put(key, value))) {
                return;
            }
        }
        changed();
    }

    /** Removes all values and sections. */
    public void reset() {
        synchronized (lock) {
            if (values.isEmpty()) {
                return;
            }
            values.clear();
        }
        changed();
    }

    @Override
    public void remove(@NotNull String key) {
        final boolean removed;
        synchronized (lock) {
            removed = values.remove(key) != null;
        }
        if (removed) {
            changed();
        }
    }

    /** The whole tree this section belongs to: the sections share the root map as their lock. */
    @NotNull
    @SuppressWarnings("unchecked")
    public SettingsStore getRoot() {
        return lock instanceof Map ? new SettingsStore((Map<String, Object>) lock, lock, changeListener) : this;
    }

    /** Returns the nested section of that name, created when missing. */
    @NotNull
    @SuppressWarnings("unchecked")
    public SettingsStore getSection(@NotNull String name) {
        synchronized (lock) {
            Object section = values.get(name);
            if (!(section instanceof Map)) {
                section = new LinkedHashMap<String, Object>();
                values.put(name, section);
            }
            return new SettingsStore((Map<String, Object>) section, lock, changeListener);
        }
    }

    @NotNull
    public SettingsStore section(@NotNull String name) {
        return getSection(name);
    }

    /** Returns the nested section of that name, null when there is none. */
    @Nullable
    @SuppressWarnings("unchecked")
    public SettingsStore find(@NotNull String name) {
        synchronized (lock) {
            return values.get(name) instanceof Map section ? wrap((Map<String, Object>) section) : null;
        }
    }

    /** A copy of the values and nested sections of this section. */
    @NotNull
    public Map<String, Object> asMap() {
        synchronized (lock) {
            return copy(values);
        }
    }

    @NotNull
    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(@NotNull Map<String, Object> map) {
        final Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), entry.getValue() instanceof Map section ? copy((Map<String, Object>) section) : entry.getValue());
        }
        return result;
    }

    @NotNull
    public SettingsStore getStore(@NotNull String name) {
        return getSection(name);
    }

    @NotNull
    public SettingsStore getNode(@NotNull String name) {
        return getSection(name);
    }

    @NotNull
    public SettingsStore getChild(@NotNull String name) {
        return getSection(name);
    }

    /** The list of sections of that name; it is created when the first entry is added. */
    @NotNull
    public StoreList getList(@NotNull String name) {
        return new StoreList(this, name);
    }

    @NotNull
    public StoreList getOrCreateList(@NotNull String name) {
        return getList(name);
    }

    /** Wraps a map of this tree as section; called with the lock held. */
    @NotNull
    SettingsStore wrap(@NotNull Map<String, Object> section) {
        return new SettingsStore(section, lock, changeListener);
    }

    /** A copy of the plain values of this section, without nested sections. */
    @NotNull
    public Map<String, String> getValues() {
        final Map<String, String> result = new LinkedHashMap<>();
        synchronized (lock) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                if (!(entry.getValue() instanceof Map)) {
                    result.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return result;
    }

    public void putValues(@NotNull Map<String, String> newValues) {
        synchronized (lock) {
            values.putAll(newValues);
        }
        changed();
    }

    void changed() {
        if (changeListener != null) {
            changeListener.run();
        }
    }
}
