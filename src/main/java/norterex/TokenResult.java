package norterex;

/**
 * Access Token and information whether the token is persistable.
 */
public class TokenResult {
  /**
   * getValidToken marks only the token read from settings as persistent; cached and refreshed
   * tokens are not.
   */
  private final String token;
  private final boolean persistent;

  public TokenResult(String token, boolean persistent) {
    this.token = token;
    this.persistent = persistent;
  }

  /**
   * @return access token.
   */
  public String getToken() {
    return token;
  }

  /**
   * @return whether the token is persistable.
   */
  public boolean isPersistent() {
    return persistent;
  }
}
