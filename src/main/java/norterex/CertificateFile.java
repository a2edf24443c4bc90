/*
 * Holds one certificate and writes it out with writeTo as key=value lines for remote, commit,
 * expiry and signature. These are the same keys that CertificateStore.read parses back. Instances
 * are built only inside the package.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A certificate that a remote of a repository is public, valid for the commits near the certified commit
 * until its expiry date.
 */
public final class CertificateFile {
    @NotNull
    private final String remoteUrl;
    @NotNull
    private final ObjectId commitId;
    @NotNull
    private final Date expiryDate;
    @NotNull
    private final String signature;

    CertificateFile(@NotNull String remoteUrl, @NotNull ObjectId commitId, @NotNull Date expiryDate, @NotNull String signature) {
        this.remoteUrl = remoteUrl;
        this.commitId = commitId;
        this.expiryDate = expiryDate;
        this.signature = signature;
    }

    @NotNull
    public String getRemoteUrl() {
        return remoteUrl;
    }

    @NotNull
    public ObjectId getCommitId() {
        return commitId;
    }

    @NotNull
    public Date getExpiryDate() {
        // Date is mutable, so a copy is handed out and callers can't change the stored expiry.
        return new Date(expiryDate.getTime());
    }

    public void writeTo(@NotNull OutputStream stream) throws IOException {
        // The expiry is written as milliseconds since the epoch and the commit by its name(), each
        // line ends in a newline, and the text is encoded as UTF-8.
        final String text = "remote=" + remoteUrl + "\ncommit=" + commitId.name() + "\nexpires=" + expiryDate.getTime()
                + "\nsignature=" + signature + "\n";
        stream.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
