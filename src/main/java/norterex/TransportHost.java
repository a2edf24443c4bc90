package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hosts the transports of running Git commands: their handlers by credential id and the credentials they handed out.
 */
public interface TransportHost extends CredentialsContext {
    @NotNull
    Store getStore();

    /** The handlers are looked up by the application's one server, so all hosts share its registry. */
    @NotNull
    default Registry getRegistry() {
        return Registry.APPLICATION;
    }

    final class Store {
        private final Map<String, Credentials> credentials = new HashMap<>();

        public synchronized boolean hasCredential(@NotNull final String credentialId) {
            return credentials.containsKey(credentialId);
        }

        public synchronized void put(@NotNull final String credentialId, @NotNull final Credentials value) {
            credentials.put(credentialId, value);
        }

        public synchronized void remove(@NotNull final String credentialId) {
            credentials.remove(credentialId);
        }
    }

    final class Registry {
        public static final Registry APPLICATION = new Registry();

        private final Map<String, TransportHandler> handlers = new HashMap<>();

        public synchronized void register(@NotNull final String credentialId, @NotNull final TransportHandler handler) {
            handlers.put(credentialId, handler);
        }

        public synchronized void unregister(@NotNull final TransportHandler handler) {
            handlers.remove(handler.getCredentialId(), handler);
        }

        @Nullable
        public synchronized TransportHandler get(@NotNull final String credentialId) {
            return handlers.get(credentialId);
        }
    }
}
