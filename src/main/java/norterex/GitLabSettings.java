package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The settings of a GitLab account that its settings page edits: the generated or the personal token and the clone protocol.
 */
public interface GitLabSettings {
    @Nullable
    String getAccessToken();

    void setAccessToken(@Nullable String accessToken);

    @Nullable
    String getToken();

    void setToken(@Nullable String token);

    boolean isSsh();

    void setSsh(boolean ssh);

    void setUrl(@Nullable Location url);
}
