/*
 * Builds a browser command that opens a support contact page with a prefilled subject and body, or
 * returns null when support contact is switched off by a license setting. Callers use the static
 * factories. The two-argument factory also sets the title and description. The four-argument
 * factory passes an optional order number and message into the page's query string. The private
 * constructor hands the built URL to BrowserCommand with the "Open Browser" label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContactSupportAction extends BrowserCommand {
    /**
     * Read once when the class loads, so every factory call in the process sees the same value.
     */
    private static final boolean contactSupportEnabled = LicenseSettings.getBoolean("contactSupportEnabled", true);
    public static boolean isContactSupportEnabled() {
        return contactSupportEnabled;
    }

    public static String getTitle() {
        return "Contact Support";
    }

    @Nullable
    public static Command createSupportAction(@NotNull SettingsContext settings, @NotNull UiContext uiContext) {
        // Delegates with no order number or message. A null result means support contact is
        // disabled, so the name and description are set only on a real command.
        Command action = createDefaultSupportAction(settings, uiContext);
        if (action == null) {
            return null;
        }

        action.setName(getTitle());
        action.setDescription("Send an email to support@vendor.example.");

        return action;
    }

    @Nullable
    public static Command createDefaultSupportAction(@NotNull SettingsContext settings, UiContext uiContext) {
        return createSupportAction(settings, null, null, uiContext);
    }

    @Nullable
    public static Command createSupportAction(@NotNull SettingsContext settings, @Nullable String orderNumber, @Nullable String message, UiContext uiContext) {
        // Only this overload checks the switch, so the other two factories return null through it.
        // Commands created directly here keep whatever name and description BrowserCommand gives
        // them; only the two-argument factory sets them.
        if (!isContactSupportEnabled()) {
            return null;
        }

        return new ContactSupportAction(settings, orderNumber, message, uiContext);
    }

    /**
     * buildSupportUrl is static because it runs inside the super call, before the instance exists.
     */
    private ContactSupportAction(@NotNull SettingsContext settings, @Nullable String orderNumber, @Nullable String message, UiContext uiContext) {
        super(
                null,
                buildSupportUrl(settings, orderNumber, message),
                "Open Browser",
                uiContext);
    }

    @NotNull
    private static String buildSupportUrl(@NotNull SettingsContext settings, @Nullable String orderNumber, @Nullable String message) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://www.vendor.example/contact/support/?");
        builder.append("SUBJECT=");
        // Subject and body each go through urlEncode before being joined with "&", so the values
        // stay two separate SUBJECT and BODY query parameters.
        builder.append(StringUtil.urlEncode(SupportMailText.buildSubject(orderNumber, BuildInfo2.getInstance())));
        builder.append("&");
        builder.append("BODY=");
        // The BODY parameter is appended even when message is null; what buildBody writes in that
        // case is decided by SupportMailText.
        builder.append(StringUtil.urlEncode(SupportMailText.buildBody(settings, "norterex.settings", BuildInfo2.getInstance(), message)));
        return builder.toString();
    }
}
