/*
 * Gets the personal access token from the GitLab connection and fails with a GitException naming
 * the account when it has none.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands out the stored personal access token of a configured GitLab account.
 */
public final class TokenProvider {
  @NotNull
  private final CredentialStore store;
  @Nullable
  private final UiContext uiContext;

  public TokenProvider(@NotNull CredentialStore store, @Nullable UiContext uiContext) {
    this.store = store;
    this.uiContext = uiContext;
  }

  @NotNull
  public String getToken(@NotNull GitLabConnection connection) throws GitException {
    // The connection's token wins, and the access token is only a fallback when that is null. For
    // example, a null token with access token "x" yields "x".
    final String token = connection.getToken() != null ? connection.getToken() : connection.getAccessToken();
    if (token == null) {
      throw new GitException("No personal access token is set for the GitLab account " + connection.getName() + ".");
    }
    return token;
  }
}
