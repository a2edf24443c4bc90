/*
 * Builds a purchase URL for a product: getPurchaseUrl uses buildLicensedUrl when getLicenseKey
 * returns a key, and buildUrlFor when it returns null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractPurchaseUrls {
    @Nullable
    protected abstract String getLicenseKey();

    protected abstract String buildLicensedUrl(String license, String product);

    protected abstract String buildUrlFor(String product);

    @NotNull
    public final String getPurchaseUrl(@NotNull String product) {
        final String licenseKey = getLicenseKey();
        return licenseKey != null ? buildLicensedUrl(licenseKey, product) : buildUrlFor(product);
    }
}
