package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The license as shown on the license page of the purchase dialog.
 */
public interface LicenseData {
    /** The formatted date until which the license is valid, null for no limit. */
    @Nullable
    String getExpiry();
}
