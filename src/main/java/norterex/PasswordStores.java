/*
 * Opens the saved passwords, asking once for the master password of a protected store and keeping
 * it for later calls. Each getStore call reads the entries from the file into a new Store. Each
 * write through a Store saves the whole map with the kept master password. Reads and writes lock
 * the same PasswordStores instance.
 */
package norterex;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the saved passwords as a key-value store; a protected store is unlocked once by the master password.
 */
public final class PasswordStores {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.passwords");

    @NotNull
    private final PasswordStore file;
    /**
     * Null until entered; once set, later getStore calls do not ask again.
     */
    @Nullable
    private char[] masterPassword;

    public PasswordStores(@NotNull PasswordStore file) {
        this.file = file;
    }

    /** The saved passwords, or null if they are protected and the master password is not known and can't be asked for. */
    @Nullable
    public synchronized KeyValueStore getStore(@NotNull PasswordStoreScope scope) {
        try {
            // A plain-text store needs no master password and is read with null.
            if (masterPassword == null && !file.isPlainTextStore()) {
                final UiContext uiContext = scope.getUiContext();
                if (uiContext == null) {
                    return null;
                }
                // A single-element array lets the callback in the lambda hand back the password.
                final char[][] entered = new char[1][];
                // syncExec blocks until the request on the UI thread returns; if the callback
                // never runs, the entry stays null and the request counts as cancelled.
                Display.getDefault().syncExec(() -> file.requestMasterPassword(PasswordRequest.create(uiContext), password -> entered[0] = password));
                if (entered[0] == null) {
                    return null;
                }
                masterPassword = entered[0];
            }
            // The entries are read from the file on every call.
            return new Store(file.readEntries(masterPassword));
        } catch (IOException | GeneralSecurityException e) {
            LOG.error("Failed to read the saved passwords", e);
            return null;
        }
    }

    private final class Store implements KeyValueStore {
        @NotNull
        private final Map<String, String> entries;

        Store(@NotNull Map<String, String> entries) {
            this.entries = entries;
        }

        @Override
        @Nullable
        public StoredEntry getEntry(@NotNull String key) {
            final String value = entries.get(key);
            return value != null ? () -> value : null;
        }

        @Override
        public void setValue(@NotNull String key, @Nullable String value) {
            // Locks the enclosing instance, the same monitor that getStore uses.
            synchronized (PasswordStores.this) {
                if (value != null) {
                    entries.put(key, value);
                } else {
                    entries.remove(key);
                }
                try {
                    // After each change the whole map is written; if that fails, the change is
                    // kept only in this Store's map and is logged.
                    file.writeEntries(entries, masterPassword);
                } catch (IOException | GeneralSecurityException e) {
                    LOG.error("Failed to save the passwords", e);
                }
            }
        }
    }
}
