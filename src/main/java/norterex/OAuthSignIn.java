// Plain stand-in for the hosting providers' browser (OAuth) sign-in services: no code is exchanged for a token; a personal access token must be entered instead.
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

final class OAuthSignIn {
    static final String UNAVAILABLE = "Browser sign-in is not available. Please create a personal access token on the hosting site and enter it instead.";

    private OAuthSignIn() {
    }

    /** The access token and the token to read the user's accounts with, for the code of Azure DevOps' sign-in page. */
    @NotNull
    static ApiPair<String, String> requestAzureToken(@NotNull String code) throws IOException {
        throw new IOException(UNAVAILABLE);
    }

    /** The token for the code of the sign-in page; fails unchecked, as the token dialog expects. */
    @NotNull
    static GitLabApi.TokenResult exchangeCode(@NotNull String code) {
        throw new IllegalStateException(UNAVAILABLE);
    }
}
