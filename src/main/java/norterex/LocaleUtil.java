/*
 * Returns the JVM's current default locale for the DISPLAY category.
 */
package norterex;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public final class LocaleUtil {
    private LocaleUtil() {
    }

    @Nullable
    public static Locale getLocale() {
        return Locale.getDefault(Locale.Category.DISPLAY);
    }
}
