package norterex;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Jira server configured in the preferences and the credentials to read it with.
 */
public final class JiraSettings {
    @Nullable
    private final String serverUrl;
    @Nullable
    private final String user;
    @Nullable
    private final String token;

    public JiraSettings(@Nullable String serverUrl, @Nullable String user, @Nullable String token) {
        this.serverUrl = serverUrl;
        this.user = user;
        this.token = token;
    }

    @NotNull
    public static JiraSettings of(@NotNull Preferences preferences) {
        return new JiraSettings(preferences.getString("jira.url", null), preferences.getString("jira.user", null),
                preferences.getString("jira.token", null));
    }

    /** The server's address without a trailing slash; null while none is configured. */
    @Nullable
    public String getServerUrl() {
        if (serverUrl == null || serverUrl.isBlank()) {
            return null;
        }
        return serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
    }

    /** The value of the Authorization header: basic with user and token, a bearer token alone; null without token. */
    @Nullable
    public String getAuthorization() {
        if (token == null || token.isBlank()) {
            return null;
        }
        if (user == null || user.isBlank()) {
            return "Bearer " + token;
        }
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + token).getBytes(StandardCharsets.UTF_8));
    }
}
