/*
 * Sends an optional HTTP ping whose address and method come from license settings. create reads
 * the address and method once. When no address is configured or the method is invalid, it returns
 * an instance whose ping does nothing. ping fills placeholders in the address with user, license,
 * version, system-property and environment values. It then sends a GET, or a POST with the query
 * moved into the body, and reads and discards the response. Network and parse failures are logged,
 * not rethrown.
 */
package com.miratra.norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.DateFormatting;
import norterex.LicenseContext;
import norterex.LicenseSettings;
import norterex.Logger;
import norterex.LoggerFactory;
import norterex.NullOutputStream;
import norterex.PlaceholderExpander;
import norterex.ProductLicense;
import norterex.ProgressMonitor;
import norterex.Streams;
import norterex.StringUtil;
import norterex.UserProfile;

public class ServerPing {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.license.serverPing");

    @NotNull
    public static ServerPing create(final LicenseContext appInfo) {
        final String url = LicenseSettings.getString("license.serverPing.url", null);
        if (url == null) {
            return new ServerPing(false, null, appInfo);
        }

        final String methodStr = LicenseSettings.getString("license.serverPing.method", "get");
        final boolean usePost;
        if ("post".equalsIgnoreCase(methodStr)) {
            usePost = true;
        } else if ("get".equalsIgnoreCase(methodStr)) {
            usePost = false;
        } else {
            LOG.error("Invalid method '" + methodStr + "'");
            return new ServerPing(false, null, appInfo);
        }

        return new ServerPing(usePost, url, appInfo);
    }

    private final boolean usePost;
    private final String url;
    private final LicenseContext appInfo;

    /**
     * Instances come only from create; a null url marks the ping as disabled.
     */
    private ServerPing(final boolean usePost, @Nullable final String url, final LicenseContext appInfo) {
        this.usePost = usePost;
        this.url = url;
        this.appInfo = appInfo;
    }

    public void ping(@NotNull final ProductLicense license, @NotNull final ProgressMonitor monitor) {
        if (url == null) {
            return;
        }

        try {
            // resolve the placeholders of the configured URL
            final List<String> urls = PlaceholderExpander.expand(url, (Function<String, String>) key -> {
                final String ret;
                if ("email".equalsIgnoreCase(key)) {
                    ret = StringUtil.nullToEmpty(UserProfile.getEmail());
                } else if ("norterex.version".equalsIgnoreCase(key)) {
                    // Joins version and build number with '#', for example version 5.1 and build
                    // 42 give 5.1#42.
                    ret = appInfo.getVersion() + "#" + appInfo.getBuildNumber();
                } else if ("norterex.license".equalsIgnoreCase(key)) {
                    // The license key goes through StringUtil.truncate with limit 40 and an empty
                    // third argument.
                    ret = StringUtil.truncate(license.getKey(), 40, "");
                } else if ("norterex.license.Name".equalsIgnoreCase(key)) {
                    ret = StringUtil.nullToEmpty(license.getName());
                } else if ("norterex.license.LicenseCount".equalsIgnoreCase(key)) {
                    ret = String.valueOf(license.getLicenseCount());
                } else if ("norterex.license.Email".equalsIgnoreCase(key)) {
                    ret = StringUtil.nullToEmpty(license.getEmail());
                } else if ("norterex.license.SupportUntil".equalsIgnoreCase(key)) {
                    ret = DateFormatting.format(license.getSupportUntil(), "");
                } else if ("norterex.license.FreeUpdatesUntil".equalsIgnoreCase(key)) {
                    ret = DateFormatting.format(license.getFreeUpdatesUntil(), "");
                } else if (key.startsWith("prop.")) {
                    ret = StringUtil.nullToEmpty(System.getProperty(key.substring("prop.".length())));
                } else if (key.startsWith("env.")) {
                    ret = StringUtil.nullToEmpty(System.getenv(key.substring("env.".length())));
                } else {
                    ret = "?";
                }
                return StringUtil.urlEncode(ret);
            }, null);

            // Exactly one expanded address is required; zero or several results log a warning and
            // send nothing.
            if (urls.size() != 1) {
                LOG.warn("Failed to parse " + url);
                return;
            }

            final String serverPing = urls.getFirst();
            LOG.info("Pinging '" + serverPing + "'");

            // A malformed address makes URI.create throw IllegalArgumentException. The catch below
            // does not cover that, so it reaches the caller.
            final URI uri = URI.create(serverPing);

            final HttpURLConnection con;
            if (usePost) {
                // for POST, the query part is sent as request body
                final String query = uri.getQuery();
                // Cuts the query and its '?' from the end of the address. For a 30-character
                // address whose query has 8 characters, substring(0, 21) keeps everything before
                // the '?'.
                final String urlWithoutQuery = serverPing.substring(0, serverPing.length() - query.length() - 1);

                con = (HttpURLConnection) monitor.openConnection(URI.create(urlWithoutQuery).toURL());
                // setDoOutput(true) must come before the output stream is opened. Once the body is
                // written, HttpURLConnection sends the request as POST.
                con.setDoOutput(true);

                try (
                    OutputStream out = Streams.getOutputStream(con)
                ) {
                    Streams.copy(new ByteArrayInputStream(query.getBytes(StandardCharsets.UTF_8)), out);
                    out.flush();
                }
            } else {
                con = (HttpURLConnection) monitor.openConnection(uri.toURL());
            }

            // Reading the whole response into a discarding stream completes the exchange, which
            // for GET is also when the request is sent. The connection is then released.
            Streams.copy(Streams.getInputStream((URLConnection) con), NullOutputStream.INSTANCE);
            con.disconnect();
        } catch (final ParseException | IOException x) {
            LOG.error(x.getMessage(), x);
        }
    }
}
