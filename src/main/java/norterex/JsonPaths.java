/*
 * Walks parsed JSON maps along slash-separated paths and returns a value of the asked type. Every
 * lookup goes through find; the methods differ only in what a miss does: get, getOptional,
 * getField and getTyped return null, getRequired throws IllegalArgumentException, require throws
 * IOException. configure applies TLS settings to HTTPS connections.
 */
package norterex;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads values from parsed JSON by slash-separated paths like {@code "error/message"}.
 */
public final class JsonPaths {
    private JsonPaths() {
    }

    /**
     * @return the value at the path, or null when a part of the path is missing or the value has another type
     */
    @Nullable
    public static <T> T find(@Nullable Map<?, ?> json, @NotNull String path, @NotNull Class<T> type) {
        // A null json fails the first map check, so any path then gives null.
        Object value = json;
        // For "error/message" on {"error": {"message": "x"}} the loop steps root, inner map, "x".
        // split drops trailing empty parts, so "error/" looks up "error" alone.
        for (String key : path.split("/")) {
            // A missing key yields null here, which ends the walk at the next segment.
            if (!(value instanceof Map<?, ?> map)) {
                return null;
            }
            value = map.get(key);
        }
        // Absent and wrongly typed values look the same: a Long found where String.class is asked
        // gives null.
        return type.isInstance(value) ? type.cast(value) : null;
    }

    @Nullable
    public static <T> T get(@Nullable Map<?, ?> json, @NotNull String path, @NotNull Class<T> type) {
        return find(json, path, type);
    }

    @Nullable
    public static <T> T getOptional(@Nullable Map<?, ?> json, @NotNull String path, @NotNull Class<T> type) {
        return find(json, path, type);
    }

    @Nullable
    public static <T> T getField(@Nullable Map<?, ?> json, @NotNull String path, @NotNull Class<T> type) {
        return find(json, path, type);
    }

    /**
     * @throws IllegalArgumentException when the value is missing or has another type
     */
    @NotNull
    public static <T> T getRequired(@Nullable Map<?, ?> json, @NotNull String path, @NotNull Class<T> type) {
        T value = find(json, path, type);
        if (value == null) {
            // Unchecked, unlike require, which throws the checked IOException with the same text.
            throw new IllegalArgumentException(missing(path, type));
        }
        return value;
    }

    @Nullable
    public static <T> T getTyped(@Nullable Map<?, ?> json, @NotNull String path, @NotNull Class<T> type) {
        return find(json, path, type);
    }

    @NotNull
    public static <T> T require(@Nullable Map<?, ?> json, @NotNull String path, @NotNull Class<T> type) throws IOException {
        T value = find(json, path, type);
        if (value == null) {
            throw new IOException(missing(path, type));
        }
        return value;
    }

    @NotNull
    static String missing(@NotNull String path, @NotNull Class<?> type) {
        // For "error/message" and String.class: "Missing or invalid JSON value 'error/message'
        // (expected String)".
        return "Missing or invalid JSON value '" + path + "' (expected " + type.getSimpleName() + ")";
    }

    /**
     * Applies the certificates and host name rules of {@code tls} to an HTTPS connection.
     */
    public static void configure(@NotNull HttpURLConnection connection, @NotNull TlsSettings tls, @NotNull String url,
                                 @NotNull BooleanFlag trustUsed, @NotNull BooleanFlag keyUsed) throws IOException {
        // Plain HTTP connections are left unchanged.
        if (!(connection instanceof HttpsURLConnection https)) {
            return;
        }
        String host = URI.create(url).getHost();
        // Trust and key managers are looked up by host; the whole url is used when it has no host.
        String clientId = host != null ? host : url;
        TrustManager trustManager = tls.createTrustManager(clientId, trustUsed);
        KeyManager keyManager = tls.createKeyManager(clientId, keyUsed);
        // A new SSLContext is made only when at least one manager exists; a null array in init
        // leaves that side to the JDK default.
        if (trustManager != null || keyManager != null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keyManager != null ? new KeyManager[]{keyManager} : null,
                             trustManager != null ? new TrustManager[]{trustManager} : null, null);
                https.setSSLSocketFactory(context.getSocketFactory());
            } catch (GeneralSecurityException e) {
                // Setup failures surface as IOException naming the url, like other connection
                // errors.
                throw new IOException("Could not set up TLS for " + url, e);
            }
        }
        // The host name verifier is set independently of the managers, only when the settings
        // supply one.
        HostnameVerifier verifier = tls.createHostnameVerifier(clientId);
        if (verifier != null) {
            https.setHostnameVerifier(verifier);
        }
    }
}
