package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The connection part of a hosting provider account: server, token, SSH and client certificate.
 */
public interface ConnectionSettings extends HostingAccount {
    @Nullable
    String getManualAccessToken();

    void setManualAccessToken(@Nullable String token);

    void setRefreshToken(@Nullable String token);

    boolean isUseSsh();

    void setUseSsh(boolean useSsh);

    @Nullable
    Location getUrl();

    void setUrl(@NotNull Location url);

    @Nullable
    Path getCertificatePath();

    void setCertificatePath(@Nullable Path path);

    @Nullable
    String getSslClientCertificatePassword();

    void setSslClientCertificatePassword(@Nullable String password);

    /**
     * Forgets the client created with the old settings.
     */
    void removeCachedClient();
}
