package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What is known about the running build for licensing: its version, build number, dates and expiry.
 */
public interface LicenseContext {
    @NotNull
    String getReleaseKey();

    Date getReleaseDate();

    int getBuildNumber();

    @Nullable
    String getCommitId();

    @Nullable
    String getRevision();

    @NotNull
    String getDisplayVersion();

    @NotNull
    String getVersion();

    boolean isPrerelease();

    @NotNull
    Date getBaseDate();

    @NotNull
    String getVersionLabel();

    boolean isRecent();

    @NotNull
    String getDownloadUrl();

    boolean isExpiredFor(@NotNull UpgradeOffer offer);
}
