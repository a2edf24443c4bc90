/*
 * Provides four fixed scheme constants whose string form is the scheme name; fromUrl maps a
 * Location's scheme onto one of them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class UrlScheme {

    public static final UrlScheme HTTPS;
    public static final UrlScheme HTTP;
    public static final UrlScheme SSH;
    public static final UrlScheme GIT;
    private final String scheme;

    @NotNull
    public static UrlScheme fromUrl(Location url) {
        final String scheme;

        scheme = url.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            final UrlScheme https;

            https = UrlScheme.HTTPS;

            return https;
        } else if ("git".equals(scheme)) {
            final UrlScheme git;

            git = UrlScheme.GIT;

            return git;
        } else {
            final UrlScheme ssh;

            ssh = UrlScheme.SSH;

            return ssh;
        }
    }

    static {
        HTTPS = new UrlScheme("https");
        HTTP = new UrlScheme("http");
        SSH = new UrlScheme("ssh");
        GIT = new UrlScheme("git");
    }

    private UrlScheme(String scheme) {
        this.scheme = scheme;
    }

    @Override
    public String toString() {
        return scheme;
    }
}
