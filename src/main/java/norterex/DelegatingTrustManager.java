/*
 * Forwards each X509TrustManager check and the accepted-issuer list unchanged to a wrapped
 * delegate, so that delegate alone decides which certificate chains pass. The service argument of
 * the constructor is not kept.
 */
package norterex;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class DelegatingTrustManager implements X509TrustManager {
    final X509TrustManager delegate;

    DelegatingTrustManager(
        final GitHubGraphQlService service,
        final X509TrustManager delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        this.delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        // A CertificateException from the delegate passes straight through and rejects the server
        // chain.
        this.delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return this.delegate.getAcceptedIssuers();
    }
}
