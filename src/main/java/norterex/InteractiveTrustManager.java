/*
 * Decides whether server certificates are trusted. checkServerTrusted asks the default JVM trust
 * manager first. If that rejects the chain, the SHA-1 fingerprint of the leaf certificate is
 * compared with the expected fingerprint and with the one stored for clientId. If neither matches,
 * the user is asked when interactive is set, and a yes stores the fingerprint. Client checks and
 * accepted issuers go to the system manager only, and that manager is built anew on each call.
 */
package norterex;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HexFormat;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Trusts the server certificates the JVM trusts, the one with the expected fingerprint and those the user accepted
 * before; for another one it asks the user (if allowed) and remembers the answer in the trust store.
 */
final class InteractiveTrustManager implements X509TrustManager {
    @Nullable
    private final String expectedFingerprint;
    @NotNull
    private final String clientId;
    private final boolean interactive;
    @NotNull
    private final TrustStore trustStore;
    @Nullable
    private final UiContext uiContext;

    InteractiveTrustManager(@Nullable String expectedFingerprint, @NotNull String clientId, boolean interactive,
                            @NotNull TrustStore trustStore, @Nullable UiContext uiContext) {
        this.expectedFingerprint = expectedFingerprint;
        this.clientId = clientId;
        this.interactive = interactive;
        this.trustStore = trustStore;
        this.uiContext = uiContext;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        systemTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            systemTrustManager().checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // An empty or missing chain has no leaf to fingerprint, so the original failure
            // stands.
            if (chain == null || chain.length == 0) {
                throw e;
            }
            // Only the leaf certificate, chain[0], is fingerprinted; the issuers are not checked
            // again here.
            final String fingerprint = fingerprintOf(chain[0]);
            if (matches(fingerprint, expectedFingerprint) || matches(fingerprint, trustStore.getFingerprint(clientId))) {
                return;
            }
            if (!interactive || !askUser(chain[0], fingerprint)) {
                throw e;
            }
            // The fingerprint is stored under clientId, so the next check matches at the
            // trust-store comparison without asking again.
            trustStore.setFingerprint(clientId, fingerprint);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            return systemTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            // Without a system trust manager no issuers are reported instead of failing.
            return new X509Certificate[0];
        }
    }

    private boolean askUser(@NotNull X509Certificate certificate, @NotNull String fingerprint) {
        final Shell shell = uiContext != null ? uiContext.getShell() : null;
        // With no usable shell the certificate counts as rejected.
        if (shell == null || shell.isDisposed()) {
            return false;
        }
        // A one-element array lets the lambda hand back the answer, since a lambda cannot assign a
        // local variable.
        final boolean[] accepted = new boolean[1];
        UiThread.syncExec(() -> {
            final MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES | SWT.NO);
            box.setText("Untrusted Certificate");
            box.setMessage("The certificate of '" + clientId + "' is not trusted:\n\n"
                           + certificate.getSubjectX500Principal().getName() + "\nissued by " + certificate.getIssuerX500Principal().getName()
                           + "\nSHA-1 fingerprint: " + fingerprint + "\n\nDo you want to trust it anyway?");
            accepted[0] = box.open() == SWT.YES;
        });
        return accepted[0];
    }

    private static boolean matches(@NotNull String fingerprint, @Nullable String other) {
        // The stored value loses its spaces and the case is ignored, so "ab: cd:ef" matches the
        // computed "AB:CD:EF".
        return other != null && fingerprint.equalsIgnoreCase(other.replace(" ", "").trim());
    }

    @NotNull
    private static String fingerprintOf(@NotNull X509Certificate certificate) throws CertificateException {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded());
            // Each byte becomes two uppercase hex digits joined by colons, e.g. bytes 0x0a and
            // 0xff give "0A:FF".
            return HexFormat.ofDelimiter(":").withUpperCase().formatHex(digest);
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
    }

    @NotNull
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the default trust material of the JVM.
            factory.init((KeyStore) null);
            // The first X.509 manager the factory offers is used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager x509) {
                    return x509;
                }
            }
            throw new CertificateException("No X.509 trust manager available");
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
    }
}
