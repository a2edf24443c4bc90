/*
 * Supplies purchase links and license pages for PurchaseSupport. It builds the plain purchase
 * address through PurchaseUrls, takes the purchase settings from the license source given at
 * construction, and assembles a license page from a LicenseData record.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.AbstractPurchaseUrls;
import norterex.ExpiryDefaults;
import norterex.FrameTitleSource;
import norterex.LicenseData;
import norterex.LicensePage;
import norterex.LicensePageFactory;
import norterex.LicenseReviewChecks;
import norterex.Nullness;
import norterex.PurchaseSupport;

public final class PurchaseLinkProvider implements PurchaseSupport {
    private final FrameTitleSource license;
    private final boolean chineseVersion;

    public PurchaseLinkProvider(@NotNull FrameTitleSource license, boolean chineseVersion) {
        this.license = license;
        this.chineseVersion = chineseVersion;
    }

    @Override
    public String getPurchaseUrl() {
        // An empty suffix yields the bare base address, which ends in '?' with no parameters after
        // it.
        return PurchaseUrls.buildPurchaseUrl("", chineseVersion);
    }

    @Override
    public AbstractPurchaseUrls getPurchaseSettings() {
        // Delegates to the license source, so it returns whatever purchase URL settings that
        // source supplies.
        return license.getPurchaseUrls();
    }

    @Override
    public LicensePage createPage(LicenseData license) {
        // The parameter named license hides the field of the same name, so this method reads only
        // the LicenseData argument. A null expiry is replaced by the value from
        // ExpiryDefaults.getDefault.
        final String expiry = (String) Nullness.orDefault(license.getExpiry(), ExpiryDefaults.getDefault());
        final var checks = LicenseReviewChecks.create(license);

        return LicensePageFactory.create(license, expiry, checks);
    }
}
