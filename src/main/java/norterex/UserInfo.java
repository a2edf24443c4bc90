package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The signed-in Azure DevOps user as the profile service answers: the access token that the further requests use.
 */
public final class UserInfo {
    @NotNull
    private final String token;

    public UserInfo(@NotNull String token) {
        this.token = token;
    }

    @NotNull
    public String getToken() {
        return token;
    }
}
