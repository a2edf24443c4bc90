package norterex;

import org.jetbrains.annotations.NotNull;

final class TeamCityUrls {
  private TeamCityUrls() {
  }

  /** The server URL without trailing slashes, as the key the server's credentials are stored under. */
  @NotNull
  static String normalize(@NotNull String url) {
    String result = url.trim();
    while (result.endsWith("/")) {
      result = result.substring(0, result.length() - 1);
    }
    return result;
  }
}
