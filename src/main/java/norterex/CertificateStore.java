package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the certificates that remotes are public and requests new ones from the licence server; the licence server is
 * a plain stand-in here that refuses every request and confirms no certificate.
 */
public final class CertificateStore {
    @NotNull
    private final String version;
    private final int buildNumber;
    @NotNull
    private final ObjectIdFactory idFactory;

    private CertificateStore(@NotNull String version, int buildNumber, @NotNull ObjectIdFactory idFactory) {
        this.version = version;
        this.buildNumber = buildNumber;
        this.idFactory = idFactory;
    }

    @NotNull
    public static CertificateStore create(@NotNull String version, int buildNumber, @NotNull ProgressMonitor connections,
                                          @NotNull ObjectIdFactory idFactory) {
        return new CertificateStore(version, buildNumber, idFactory);
    }

    /** The certificate of the file, null if the file is no certificate or the licence server doesn't confirm it. */
    @Nullable
    public CertificateFile read(@NotNull Path path) throws CertificateIoException {
        final Map<String, String> values = new HashMap<>();
        try {
            for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                final int separator = line.indexOf('=');
                if (separator > 0) {
                    values.put(line.substring(0, separator), line.substring(separator + 1));
                }
            }
        } catch (IOException e) {
            throw CertificateIoException.wrap(e);
        }
        final String remote = values.get("remote");
        final ObjectId commitId = idFactory.fromStringOrNull(values.get("commit"));
        final String expires = values.get("expires");
        final String signature = values.get("signature");
        if (remote == null || commitId == null || expires == null || !expires.matches("\\d+") || signature == null) {
            return null;
        }
        final CertificateFile certificate = new CertificateFile(remote, commitId, new Date(Long.parseLong(expires)), signature);
        return isConfirmed(certificate) ? certificate : null;
    }

    /** Asks the licence server to certify that the remote is public at the commit. */
    @NotNull
    public CertificateFile create(@NotNull String remoteUrl, @NotNull ObjectId commitId, @NotNull String key, @NotNull LicenseInfo2 license)
            throws CertificateRejectedException, CertificateIoException {
        throw new CertificateRejectedException("The licence server did not certify '" + remoteUrl + "' for " + ProductInfo.getName() + " "
                                               + version + " (build " + buildNumber + ").");
    }

    // The licence server stand-in confirms no signature.
    private boolean isConfirmed(@NotNull CertificateFile certificate) {
        return false;
    }
}
