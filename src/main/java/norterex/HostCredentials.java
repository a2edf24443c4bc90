package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Credentials for a hosting provider: for its default host (no host given) or for a custom host; either a password
 * or token, or OAuth.
 */
public final class HostCredentials extends CredentialProviderBase {
    @Nullable
    private final String host;
    private final boolean oAuth;

    public HostCredentials(@Nullable String host, boolean oAuth) {
        this.host = host;
        this.oAuth = oAuth;
    }

    @Nullable
    public String getHost() {
        return host;
    }

    public boolean isOAuth() {
        return oAuth;
    }
}
