package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the connection to a CI server at a URL with the given access token (none for guest access).
 */
interface ServerFactory {
  @Nullable
  TeamCityRemote.Connection create(@NotNull String uri, @Nullable String creds, @Nullable UiContext uiContext, @NotNull TeamCityRemote session);
}
