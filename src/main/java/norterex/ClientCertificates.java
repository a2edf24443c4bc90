/*
 * Opens a PKCS#12 file and loads it into a key store with the given password. It then returns the
 * first X.509 key manager that the platform's default key manager factory builds from that store.
 * An I/O or security failure, or a store that yields no X.509 manager, ends in an
 * IllegalStateException naming the path.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the client certificate (a PKCS#12 file) with which connections authenticate themselves.
 */
final class ClientCertificates {
    private ClientCertificates() {
    }

    @NotNull
    static X509KeyManager createKeyManager(@NotNull Path certificatePath, @Nullable String password) {
        // A null password becomes an empty char array, so one secret both opens the store and
        // unlocks its keys.
        final char[] secret = password != null ? password.toCharArray() : new char[0];
        try (InputStream in = Files.newInputStream(certificatePath)) {
            final KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, secret);
            final KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore, secret);
            for (KeyManager manager : factory.getKeyManagers()) {
                if (manager instanceof X509KeyManager x509) {
                    return x509;
                }
            }
            throw new IllegalStateException("No X.509 key in the client certificate " + certificatePath);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Could not load the client certificate " + certificatePath + ": " + e.getMessage(), e);
        }
    }
}
