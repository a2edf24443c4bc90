/*
 * Keeps a list of key and listener pairs and calls each listener whose key matches one of the
 * changed keys, whether the keys are equal or one lies below the other by a dot. Adding and
 * removing entries lock the registry. Firing copies the list under that lock and calls the
 * listeners outside it, so a listener may add or remove entries during a call without changing the
 * current round. The PreferenceRegistry methods forward to addListener and removeListener.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the listeners registered for a settings key when that key or a key below it has changed.
 */
public final class SettingsRegistry implements PreferenceRegistry {
    private final List<Entry> entries = new ArrayList<>();

    public synchronized void addListener(@NotNull String key, @NotNull SettingsListener listener) {
        entries.add(new Entry(key, listener));
    }

    public synchronized void removeListener(@NotNull SettingsListener listener) {
        // Matches by identity, not equals(), and removes every entry of that listener under any
        // key.
        entries.removeIf(entry -> entry.listener == listener);
    }

    @Override
    public void addSettingsListener(@NotNull String key, @NotNull SettingsListener listener) {
        addListener(key, listener);
    }

    @Override
    public void removeSettingsListener(@NotNull SettingsListener listener) {
        removeListener(listener);
    }

    /**
     * Notifies each listener once with those of the changed keys that it listens to.
     */
    public void fireChanged(@NotNull Set<String> changedKeys) {
        final List<Entry> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(entries);
        }
        // A listener registered under several keys is called only once, and it gets the whole set
        // of changed keys, not just the ones that matched.
        final Set<SettingsListener> notified = new LinkedHashSet<>();
        for (final Entry entry : snapshot) {
            if (notified.contains(entry.listener)) {
                continue;
            }
            for (final String changedKey : changedKeys) {
                // The appended dot limits matches to whole segments. Entry "log" fires for
                // "log.graph", entry "log.graph" fires for a change of "log", and entry "log" does
                // not fire for "logo".
                if (changedKey.equals(entry.key) || changedKey.startsWith(entry.key + ".") || entry.key.startsWith(changedKey + ".")) {
                    notified.add(entry.listener);
                    entry.listener.event(changedKeys);
                    break;
                }
            }
        }
    }

    private record Entry(@NotNull String key, @NotNull SettingsListener listener) {
    }
}
