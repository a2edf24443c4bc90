/*
 * Builds the license page's lines in a fixed order: the licence type name, only when the licence
 * is a LicenseDetails, then the "Valid until" line with the given expiry, then every message of
 * the review checks.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class LicensePageFactory {
    private LicensePageFactory() {
    }

    @NotNull
    public static LicensePage create(@NotNull LicenseData license, @NotNull String expiry, @NotNull LicenseReviewChecks checks) {
        final List<String> lines = new ArrayList<>();
        if (license instanceof LicenseDetails details) {
            lines.add("License: " + details.getLicenseTypeName());
        }
        lines.add("Valid until: " + expiry);
        lines.addAll(checks.getMessages());
        return new LicensePage(lines);
    }
}
