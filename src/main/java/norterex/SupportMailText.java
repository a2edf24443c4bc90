/*
 * Builds the text of a support mail. The subject joins the product name, the display version and,
 * when given, the order number. The body begins with the user's message, then a separator, then
 * lines for version, OS, Java, the machine id (only when the settings object is an AppContext),
 * and every system property whose key starts with the given prefix.
 */
package norterex;

import java.util.Map;
import java.util.TreeMap;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The subject and body of a mail to support: the user's message followed by what support needs to know of the installation.
 */
final class SupportMailText {
    private SupportMailText() {
    }

    @NotNull
    static String buildSubject(@Nullable String orderNumber, @NotNull BuildInfo2 buildInfo) {
        final String subject = ProductInfo.getName() + " " + buildInfo.getDisplayVersion() + " support request";
        // Example: order number "123" adds " (order 123)" to the end of the subject.
        return orderNumber != null ? subject + " (order " + orderNumber + ")" : subject;
    }

    /**
     * @param propertyPrefix the prefix of the system properties that configure the settings; those set are listed
     */
    @NotNull
    static String buildBody(@NotNull SettingsContext settings, @NotNull String propertyPrefix, @NotNull BuildInfo2 buildInfo,
                            @Nullable String message) {
        final StringBuilder body = new StringBuilder();
        if (message != null) {
            body.append(message).append("\n");
        }
        // The separator is written even when there is no message, so the diagnostic block always
        // follows "---".
        body.append("\n\n---\n");
        body.append("Version: ").append(buildInfo.getVersionWithCommit()).append("\n");
        body.append("OS: ").append(System.getProperty("os.name")).append(" ").append(System.getProperty("os.version"))
            .append(" (").append(System.getProperty("os.arch")).append(")\n");
        body.append("Java: ").append(System.getProperty("java.version")).append(" (").append(System.getProperty("java.vendor")).append(")\n");
        if (settings instanceof AppContext appContext) {
            body.append("Machine ID: ").append(appContext.getSettings().getMachineId()).append("\n");
        }
        // The TreeMap sorts the properties by key, so they are listed in a stable order.
        final Map<String, String> properties = new TreeMap<>();
        System.getProperties().forEach((key, value) -> {
            // The prefix match is case-sensitive, and an empty prefix lists every system property.
            if (String.valueOf(key).startsWith(propertyPrefix)) {
                properties.put(String.valueOf(key), String.valueOf(value));
            }
        });
        properties.forEach((key, value) -> body.append(key).append("=").append(value).append("\n"));
        return body.toString();
    }
}
