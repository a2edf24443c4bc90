/*
 * Opens URL connections through the proxy from ProxySettings, or directly when no proxy host is
 * set. For an HTTP proxy with a user, it adds a Basic Proxy-Authorization header built from the
 * credentials. Those credentials are fetched with the UI context, so a password prompt can use its
 * window. A credentials failure surfaces to the caller as an IOException.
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
 * Opens connections through the proxy of the settings; asks for the proxy password in the window of the UI context.
 */
public class ProgressTracker implements ProgressMonitor {
    @NotNull
    private final ProxySettings proxySettings;
    @Nullable
    private final UiContext uiContext;

    public ProgressTracker(@NotNull ProxySettings proxySettings, @Nullable UiContext uiContext) {
        this.proxySettings = proxySettings;
        this.uiContext = uiContext;
    }

    @Nullable
    public UiContext getUiContext() {
        return uiContext;
    }

    @Override
    @NotNull
    public URLConnection openConnection(@NotNull URL url) throws IOException {
        String host = proxySettings.getHost();
        if (host == null) {
            return url.openConnection(Proxy.NO_PROXY);
        }
        // Any type that starts with "socks", in any case, gives a SOCKS proxy; every other value,
        // e.g. "http", is treated as HTTP.
        Proxy.Type type = proxySettings.getType().toLowerCase().startsWith("socks") ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
        URLConnection connection = url.openConnection(new Proxy(type, new InetSocketAddress(host, proxySettings.getPort())));
        String user = proxySettings.getUser();
        // Only HTTP proxies get the header. A missing password counts as empty, so user "bob" is
        // sent as the Base64 of "bob:".
        if (user != null && type == Proxy.Type.HTTP) {
            try {
                String password = proxySettings.getCredentials(uiContext).getPassword();
                String token = user + ":" + (password != null ? password : "");
                connection.setRequestProperty("Proxy-Authorization",
                                              "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
            } catch (ProxyAuthException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        return connection;
    }
}
