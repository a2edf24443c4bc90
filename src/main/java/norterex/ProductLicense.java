package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A license of the product as its holder and its limits.
 */
public interface ProductLicense {
    @NotNull
    LicenseType getType();

    boolean isEvaluation();

    @Nullable
    String getKey();

    @Nullable
    String getName();

    int getLicenseCount();

    @Nullable
    String getEmail();

    @Nullable
    Date getSupportUntil();

    @Nullable
    Date getFreeUpdatesUntil();

    /** The date until which the license may be used at all, null for no limit. */
    @Nullable
    Date getValidity();

    /** Whether a release of the given date is not covered by the license anymore. */
    boolean isExpired(@NotNull Date releaseDate);
}
