package norterex;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Opens connections to a hosting server, through the proxy the user has set up.
 */
public interface UrlConnectionFactory {
  @NotNull
  URLConnection openConnection(@NotNull URL url) throws IOException;
}
