/*
 * Opens URL connections, going through the configured proxy when a host is set. For an HTTP proxy
 * with a user, it also adds a Basic proxy authorization header built from the stored password. The
 * proxy settings supply the host, port, type and credentials, and the optional UI context is
 * passed on when the credentials are fetched.
 */
package norterex;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens connections to a hosting server through the proxy of the preferences, if one is set.
 */
final class ProxyConnectionFactory implements ProgressMonitor {
  private final ProxySettings proxySettings;
  @Nullable
  private final UiContext uiContext;

  ProxyConnectionFactory(@NotNull ProxySettings proxySettings, @Nullable UiContext uiContext) {
    this.proxySettings = proxySettings;
    this.uiContext = uiContext;
  }

  @Override
  @NotNull
  public URLConnection openConnection(@NotNull URL url) throws IOException {
    final String host = proxySettings.getHost();
    if (host == null) {
      return url.openConnection();
    }
    // A type beginning with socks, in any case, picks a SOCKS proxy; any other type, including the
    // default http, is treated as HTTP.
    final Proxy.Type type = proxySettings.getType().toLowerCase().startsWith("socks") ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
    final URLConnection connection = url.openConnection(new Proxy(type, new InetSocketAddress(host, proxySettings.getPort())));
    final String user = proxySettings.getUser();
    // Only HTTP proxies get the header, so a SOCKS proxy with a user is opened without credentials
    // here.
    if (user != null && type == Proxy.Type.HTTP) {
      final String password;
      try {
        password = String.valueOf(proxySettings.getCredentials(uiContext).getPassword());
      } catch (ProxyAuthException e) {
        // A missing stored password surfaces as an IOException, the only checked exception this
        // method declares.
        throw new IOException(e.getMessage(), e);
      }
      connection.setRequestProperty("Proxy-Authorization", "Basic " +
        Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
    }
    return connection;
  }
}
