/*
 * Builds purchase addresses for AbstractPurchaseUrls. The flag chineseVersion picks one of two
 * base addresses. The static builder appends a caller-given suffix. The instance methods supply
 * the license key and the licensed and unlicensed address forms, and the unlicensed form reuses
 * the static builder.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AbstractPurchaseUrls;
import norterex.FrameTitleSource;

public final class PurchaseUrls extends AbstractPurchaseUrls {
    /**
     * The suffix is appended as given, with no encoding and no separator. An empty suffix leaves
     * the address ending in '?'.
     */
    @NotNull
    public static String buildPurchaseUrl(final String suffix, final boolean chineseVersion) {
        final StringBuilder url = new StringBuilder();
        if (chineseVersion) {
            url.append("https://www.vendor.example/cn/product/purchase?");
        } else {
            url.append("https://www.product.example/purchase?");
        }
        url.append(suffix);
        return url.toString();
    }

    private final FrameTitleSource license;
    private final boolean chineseVersion;

    public PurchaseUrls(@NotNull FrameTitleSource license, boolean chineseVersion) {
        this.license = license;
        this.chineseVersion = chineseVersion;
    }

    /**
     * Returns whatever key the license source holds, which may be null.
     */
    @Nullable
    @Override
    protected String getLicenseKey() {
        return license.getLicenseKey();
    }

    @Override
    protected String buildLicensedUrl(final String license, final String product) {
        final StringBuilder url = new StringBuilder();
        if (chineseVersion) {
            url.append("https://www.vendor.example/cn/product/purchase/?");
        } else {
            url.append("https://www.product.example/purchase/?");
        }
        url.append("license=");
        url.append(license);
        url.append('&');
        url.append(product);
        return url.toString();
    }

    @Override
    protected String buildUrlFor(final String product) {
        return buildPurchaseUrl(product, chineseVersion);
    }
}
