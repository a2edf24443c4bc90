package norterex;

import java.net.URI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The TeamCity server configured for a repository ({@code teamcity.url} in the Git config) and the access token to
 * read its builds with ({@code teamcity.token}), if any.
 */
final class TeamCityClient {
  @NotNull
  private final URI url;
  @Nullable
  private final String token;

  @Nullable
  static TeamCityClient create(@NotNull Config config, @NotNull ProxySettings proxy) {
    final String url = config.getStringOrDefault("teamcity", null, "url", null);
    if (url == null || url.isBlank()) {
      return null;
    }
    try {
      return new TeamCityClient(URI.create(TeamCityUrls.normalize(url)), config.getStringOrDefault("teamcity", null, "token", null));
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  private TeamCityClient(@NotNull URI url, @Nullable String token) {
    this.url = url;
    this.token = token;
  }

  @NotNull
  URI getUrl() {
    return url;
  }

  @Nullable
  String getToken() {
    return token;
  }
}
