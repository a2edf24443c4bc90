package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The license that a main window names in its title and in its purchase links.
 */
public interface FrameTitleSource {
    @NotNull
    AbstractPurchaseUrls getPurchaseUrls();

    @Nullable
    String getLicenseKey();

    @NotNull
    OnPremiseLicense getOnPremiseLicense();

    /**
     * The license fetched from the company's on-premise license server.
     */
    interface OnPremiseLicense {
        /** The days left until the program stops working, or null while the license has not expired. */
        @Nullable
        Long getRemainingDays(@NotNull Date now);
    }
}
