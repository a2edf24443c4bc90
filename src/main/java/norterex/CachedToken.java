package norterex;

/**
 * A cached access token with its expiration timestamp.
 */
public class CachedToken {
  private final String token;

  /**
   * Expiration timestamp (epoch millis).
   */
  private final long expiresAt;

  /**
   * An expiresAt of 0 makes getValidToken treat the token as already expired.
   */
  public CachedToken(String token, long expiresAt) {
    this.token = token;
    this.expiresAt = expiresAt;
  }

  public String getToken() {
    return token;
  }

  public long getExpiresAt() {
    return expiresAt;
  }
}
