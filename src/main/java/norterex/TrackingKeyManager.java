/*
 * Wraps an X509KeyManager and sets a shared usage flag to true before forwarding any of its six
 * calls. Whoever holds the same flag can then tell that the key manager was consulted. This class
 * only ever sets the flag and never clears it, and the service argument of the constructor is not
 * kept.
 */
package norterex;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

class TrackingKeyManager implements X509KeyManager {
    final X509KeyManager delegate;
    /**
     * This flag object is shared with the creator, which reads it after the handshake.
     */
    final BooleanFlag usage;

    TrackingKeyManager(
        final GitHubGraphQlService service,
        final X509KeyManager delegate,
        final BooleanFlag usage) {
        super();
        this.delegate = delegate;
        this.usage = usage;
    }

    @Override
    public String[] getClientAliases(final String s, final Principal[] principals) {
        // The flag is set before delegating, so it is true even if the delegate throws.
        this.markUsed();
        return this.delegate.getClientAliases(s, principals);
    }

    @Override
    public String chooseClientAlias(final String[] strings, final Principal[] principals, final Socket socket) {
        this.markUsed();
        return this.delegate.chooseClientAlias(strings, principals, socket);
    }

    @Override
    public String[] getServerAliases(final String s, final Principal[] principals) {
        this.markUsed();
        return this.delegate.getServerAliases(s, principals);
    }

    @Override
    public String chooseServerAlias(final String s, final Principal[] principals, final Socket socket) {
        this.markUsed();
        return this.delegate.chooseServerAlias(s, principals, socket);
    }

    @Override
    public X509Certificate[] getCertificateChain(final String s) {
        this.markUsed();
        return this.delegate.getCertificateChain(s);
    }

    @Override
    public PrivateKey getPrivateKey(final String s) {
        this.markUsed();
        return this.delegate.getPrivateKey(s);
    }

    private void markUsed() {
        this.usage.set(true);
    }
}
