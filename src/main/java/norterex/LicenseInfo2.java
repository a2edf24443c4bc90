package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The licence in force, as far as the hobby licence check needs it.
 */
public interface LicenseInfo2 {
    @NotNull
    License getLicense();

    interface License {
        @NotNull
        LicenseKind getType();

        /**
         * Null when the licence has no key.
         */
        @Nullable
        String getKey();
    }
}
