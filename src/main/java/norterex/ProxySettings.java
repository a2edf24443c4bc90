/*
 * Reads the proxy host, port, type and user from a settings section, and the password from a
 * separate store under its own key. Blank values count as unset. getCredentials needs a user and
 * then a stored password.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The HTTP proxy configured in the preferences; its password is kept apart from the other values.
 */
public final class ProxySettings {
    @NotNull
    private final SettingsStore section;
    @NotNull
    private final SettingsStore passwordStore;
    @NotNull
    private final String passwordKey;

    public ProxySettings(@NotNull SettingsStore section, @NotNull SettingsStore passwordStore, @NotNull String passwordKey) {
        this.section = section;
        this.passwordStore = passwordStore;
        this.passwordKey = passwordKey;
    }

    /** The proxy host, or {@code null} when no proxy is to be used. */
    @Nullable
    public String getHost() {
        return trimToNull(section.getString("host", null));
    }

    @NotNull
    public Integer getPort() {
        // Falls back to port 8080 when the section has none.
        return section.getInt("port", 8080);
    }

    @NotNull
    public String getType() {
        final String type = trimToNull(section.getString("type", null));
        // A blank or missing type defaults to http.
        return type != null ? type : "http";
    }

    @Nullable
    public String getUser() {
        return trimToNull(section.getString("user", null));
    }

    @NotNull
    public Login getCredentials(@Nullable UiContext context) throws ProxyAuthException {
        final String user = getUser();
        // Without a user this returns a login with no password instead of failing; the context is
        // not used on any path.
        if (user == null) {
            return new Login(null);
        }
        final String password = passwordStore.getString(passwordKey, null);
        if (password == null) {
            throw new ProxyAuthException("No password is stored for the proxy user " + user + ".");
        }
        return new Login(password);
    }

    @Nullable
    private static String trimToNull(@Nullable String value) {
        // Whitespace-only strings become null, so callers test only for null; other values lose
        // their surrounding spaces.
        return value == null || value.isBlank() ? null : value.trim();
    }

    /**
     * Holds only the password; the user name is read separately through getUser.
     */
    public static final class Login {
        @Nullable
        private final String password;

        Login(@Nullable String password) {
            this.password = password;
        }

        @Nullable
        public String getPassword() {
            return password;
        }
    }
}
