/*
 * Answers whether a locale is Chinese and whether it uses the simplified script.
 */
package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class SystemLocaleInfo {
    private final Locale locale;

    public SystemLocaleInfo(@NotNull final Locale locale) {
        this.locale = locale;
    }

    public boolean isChinese() {
        return "zh".equals(locale.getLanguage());
    }

    public boolean isSimplified() {
        final String script = locale.getScript();
        // An explicit script decides the answer. Without one, a missing country, CN or SG counts
        // as simplified, so zh_TW gives false.
        if (!script.isEmpty()) {
            return "Hans".equals(script);
        }
        final String country = locale.getCountry();
        return country.isEmpty() || "CN".equals(country) || "SG".equals(country);
    }
}
