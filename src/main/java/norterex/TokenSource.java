package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * supplies the current OAuth token of a hosting account, fetching a new one when needed.
 */
public interface TokenSource {
  @NotNull
  Token getToken();

  interface Token {
    @NotNull
    String getAccessToken();
  }
}
