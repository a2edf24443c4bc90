package norterex;

import java.io.IOException;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

public abstract class AbstractTokenProvider {

  /**
   * @return persisted access token or null if unavailable
   */
  @Nullable
  protected abstract String getAccessToken(@NotNull Object configuration);

  /**
   * @return persisted refresh token or null if unavailable
   */
  @Nullable
  protected abstract String getRefreshToken(@NotNull Object configuration);

  /**
   * Persists the refresh token.
   */
  protected abstract void storeRefreshToken(@NotNull String refreshToken);

  /**
   * @return cached token or null if none has been cached
   */
  protected abstract CachedToken getCachedToken(@NotNull Object configuration);

  /**
   * Caches the token.
   */
  protected abstract void cacheToken(@NotNull Object configuration, @NotNull CachedToken token);

  /**
   * Wraps a raw token into a provider-specific token.
   */
  protected abstract Object wrapToken(@NotNull TokenResult rawToken, @NotNull Object configuration);

  /**
   * Requests a new access token from the provider.
   *
   * @param refreshToken the persisted refresh token
   * @return JSON response containing token and expiry, e.g. '{"access_token":"...","expires_in":3600,...}'
   */
  protected abstract JSONObject requestToken(@NotNull String refreshToken, @NotNull Object configuration, @NotNull CredentialStore credentials, @NotNull ProgressMonitor pm, @Nullable UiContext context) throws IOException;

  /**
   * Obtains an access token based on the refresh token if the cached one expired.
   *
   * @return provider-specific token
   */
  @NotNull
  @SneakyThrows
  public Object getValidToken(@NotNull Object configuration, @NotNull CredentialStore credentials, @NotNull ProgressMonitor pm, @Nullable UiContext context, @Nullable Runnable afterRefreshToken) {
    // A persisted access token wins over the cache and the refresh token and is never refreshed
    // here; it is the only path that wraps a token as persistent.
    String accessToken = getAccessToken(configuration);
    if (accessToken != null) {
      return wrapToken(new TokenResult(accessToken, true), configuration);
    }

    // One timestamp serves both the cache check and the new expiry, so expiry counts from before
    // the request and errs early.
    long now = System.currentTimeMillis();
    CachedToken cached = getCachedToken(configuration);
    // the cached token is only used if it is valid for at least five more minutes
    if (cached != null && cached.getExpiresAt() - 300000L > now) {
      return wrapToken(new TokenResult(cached.getToken(), false), configuration);
    }

    String refreshToken = getRefreshToken(configuration);
    if (refreshToken == null) {
      // indicates we have a problem with our configuration
      throw new IOException("No refresh-token present. This indicates a problem with the Hosting Provider configuration (Preferences). Please check and recreate if necessary.");
    }

    JSONObject response = requestToken(refreshToken, configuration, credentials, pm, context);
    Object accessToken0 = response.get("access_token");
    Object o = response.get("refresh_token");
    // The refresh token is stored and the callback run before the access token is checked, so a
    // response with a new refresh token but no access token still persists it.
    if (o instanceof String refreshToken0) {
      storeRefreshToken(refreshToken0);

      if (afterRefreshToken != null) {
        afterRefreshToken.run();
      }
    }
    else {
      throw new IOException("Invalid refresh_token");
    }
    if (accessToken0 instanceof String accessToken0_) {
      Object expiresInSeconds = response.get("expires_in");
      // If expires_in is missing or of another type, expiry stays 0, the cache check always fails
      // and the next call refreshes again. Example: expires_in 3600 gives now + 3,600,000 ms.
      long expiresAt = 0;
      if (expiresInSeconds instanceof Long l) {
        expiresAt = now + l * 1000L;
      }
      else if (expiresInSeconds instanceof String s) {
        try {
          // The string form must fit an int; the multiplication by 1000L is done in long.
          expiresAt = now + Integer.parseInt(s) * 1000L;
        }
        catch (NumberFormatException e) {
          throw new IOException("Invalid expiry '" + s + "'");
        }
      }

      cacheToken(configuration, new CachedToken(accessToken0_, expiresAt));
      return wrapToken(new TokenResult(accessToken0_, false), configuration);
    }
    else {
      throw new IOException("Invalid access_token");
    }

  }

}
