package norterex;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A git-like location: a URL, an scp-like location or a local path.<p/>
 * Structure:<br>
 * [SCHEME://][USER@]HOST[PATH] OR [USER@]HOST:PATH OR path<br>
 * <br>
 * All strings passed in and out of the methods of this class are raw
 * (unescaped), except for the result of {@link #toEscapedString(boolean)}.
 */
public class Location {
    /** The protocol, e.g. ssh, http, or null for no protocol, plain paths. */
    private final String scheme;
    /** The user info. Typically a username, and password. For SSH proto,
     * typically only the username. */
    private final String userInfo;
    /** The server name, host name or IP address. */
    private final String host;
    /** The path. Either a path on a server, or a local path.  */
    private final String path;
    /** If set to true, this corresponds to a local path. */
    private final boolean local;
    /** Only set if a scheme or a host is present, and if {@code #path} is
     * in the form of a context ref string; otherwise, set to null. */
    private final ContextRef parsedPath;


    /**
     * Creates a new location based on a location string in the default format
     * as used by git and NorteRex:
     * <p/>
     * [SCHEME://][USER@]HOST[PATH] OR [USER@]HOST:PATH OR path<br>
     *
     * @param str a raw (unescaped) location string.
     */
    @NotNull
    public static Location parse(@NotNull String str) {
        // Tries the forms in a fixed order: a full URL containing "://" first, then the scp-like
        // form, and only then a plain path.
        String[] parts = splitFull(str);
        if (parts != null) {
            return new Location(parts[0], parts[1], parts[2], parts[3], false);
        }
        parts = splitScp(str);
        if (parts != null) {
            return new Location(parts[0], parts[1], parts[2], parts[3], false);
        }
        boolean isLocal;
        if (OsUtil.isWindows()) {
            // A drive letter followed by ':' and either nothing or '/'
            // is a local path; the original string is kept as path.
            String slashed = str.replace('\\', '/');
            // For example, "C:" and "C:/x" (or "C:\x") are local, but "C:x" is not.
            isLocal = slashed.length() >= 2 &&
                    Character.isLetter(slashed.charAt(0)) &&
                    slashed.charAt(1) == ':' &&
                    (slashed.length() < 3 || slashed.charAt(2) == '/');
        } else {
            // A path containing ":/" is not treated as local.
            isLocal = !str.contains(":/");
        }
        // A plain path never has a scheme or host, so its parsed path is always null.
        return new Location(null, null, null, str, isLocal);
    }

    /**
     * Computes the path of {@code to} below {@code from}.
     * @param from The From Location
     * @param to The To Location
     * @return a ContextRef describing the path of {@code to} below
     * {@code from}, or null if it cannot be constructed.
     */
    @Nullable
    public static ContextRef relativize(@NotNull Location from,
                                         @NotNull Location to) {
        if (!Objects.equals(from.scheme, to.scheme)) {
            return null;
        }
        if (!Objects.equals(from.host, to.host)) {
            return null;
        }
        // the prefix path without its trailing slash
        String fromPath = stripTrailingSlash(from.path);
        // the larger path to which from is the prefix
        String toPath = stripTrailingSlash(to.path);
        // Rejects a "to" path that only shares a name prefix. For example, from "/a" to "/ab" is
        // rejected, while from "/a/" to "/a/b" yields "/b". An empty "from" path accepts any "to"
        // path.
        if (fromPath == null  || toPath == null ||
                !toPath.startsWith(fromPath) ||
                (!fromPath.isEmpty() && toPath.length() > fromPath.length() &&
                        toPath.charAt(fromPath.length()) != '/')) {
            return null;
        }
        // Keeps the separating slash, and is empty when both paths are equal.
        String result = toPath.substring(fromPath.length());
        return ContextRef.isValid(result) ? ContextRef.create(result) : null;
    }

    /**
     * A '/'-separated path leading from "from" to "to", or null. Null is returned when scheme or
     * host differ, when exactly one side is local, or when a path is not usable.
     */
    @Nullable
    public static String relativePath(Location from, Location to) {
        if (!Objects.equals(from.scheme, to.scheme)) {
            return null;
        }
        if (!Objects.equals(from.host, to.host)) {
            return null;
        }
        if (!(from.local || to.local)) {
            // both remote: use ContextRefs
            String fromPathName = from.path;
            String toPathName = to.path;
            if (!ContextRef.isValid(fromPathName) ||
                    !ContextRef.isValid(toPathName)) {
                return null;
            }
            ContextRef fromPath = ContextRef.create(fromPathName);
            ContextRef toPath = ContextRef.create(toPathName);
            ContextRef commonAncestor =
                    PathNodeFactory.commonAncestor(fromPath, toPath);
            StringBuilder builder = new StringBuilder();
            // Adds one "../" for each level from "from" up to the common ancestor. For example,
            // from "a/b" to "a/c" gives "../" and then "c".
            while (!fromPath.equals(commonAncestor)) {
                builder.append("../");
                fromPath = fromPath.getParent();
            }
            // fromPath is now the common ancestor
            if (builder.isEmpty()) {
                builder.append("./");
            }
            builder.append(
                    Assertions.requireNonNull(toPath.relativize(fromPath))
                            .toAbsoluteString().substring(1));
            return builder.toString();
        } else if (from.local && to.local) {
            // both local: use file system paths
            String fromPathName = from.path;
            String toPathName = to.path;
            if (fromPathName == null || toPathName == null) {
                return null;
            }
            try {
                Path fromPath = Paths.get(fromPathName);
                Path toPath = Paths.get(toPathName);
                // Path.relativize throws IllegalArgumentException when the two paths differ in
                // root or absoluteness, such as two Windows drives. This becomes null.
                Path result = fromPath.relativize(toPath);
                return result.toString().replace(
                        File.separatorChar, '/');
            } catch (IllegalArgumentException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static Location fromPath(Path path) {
        String pathStr = NioFiles.toSlashString(path);
        // Always local and without a scheme or host, so the parsed path is null.
        return new Location(null, null, null, pathStr, true);
    }

    @Nullable
    /** The location of the path on the server of the base, e.g. another repository there. */
    public static Location resolve(@NotNull Location base, @NotNull FilePath path) {
        // The user info of the base is dropped, and the file path is made absolute with a leading
        // "/".
        return create(base.getScheme(), null, base.getHost(false), "/" + path.toPortableString(), base.isLocal());
    }

    public static Location resolve(@NotNull Location base, @NotNull String add) {
        String path = base.toString();
        // Ensure the added path always ends in a slash, so that every
        // element of it is terminated by a slash.
        if (!add.endsWith("/")) {
            add += "/";
        }
        // Anything not starting with ./ or ../ is a location of its own.
        if (!(add.startsWith("./") || add.startsWith("../"))) {
            return parse(add);
        }
        boolean isLocal = base.local;
        // local paths are processed with forward slashes
        if (isLocal) {
            path = path.replace(File.separatorChar, '/');
        }
        // Every element of add ends in '/', so each pass consumes exactly one element and the loop
        // ends.
        while (add.length() > 0) {
            if (add.startsWith("./")) {
                add = add.substring(2);
            } else if (add.startsWith("../")) {
                int idx;
                if (path.endsWith("/")) {
                    // skip the trailing slash of the last element
                    idx = path.lastIndexOf('/', path.length() - 2);
                } else {
                    idx = path.lastIndexOf('/');
                }
                // nothing left to remove
                if (idx < 0) {
                    return null;
                }
                // do not go up beyond a double slash, e.g. that of "://"
                if (idx > 0 && path.charAt(idx - 1) == '/') {
                    return null;
                }
                add = add.substring(3);
                path = path.substring(0, idx + 1);
            } else {
                int idx = add.indexOf("/");
                if (idx >= 0) {
                    path += (path.endsWith("/") ? "" : "/") +
                            add.substring(0, idx + 1);
                    add = add.substring(idx + 1);
                }
            }
        }
        // a trailing slash is removed, e.g. /a/b/ becomes /a/b
        if (path.endsWith("/")) {
            // do not confuse the "://" of the scheme with the root path!
            int minSlashPos = path.indexOf("://");
            if (path.lastIndexOf('/', path.length() - 2) >=
                    (minSlashPos < 0 ? 0 : minSlashPos + 3)) {
                path = path.substring(0, path.length() - 1);
            }
        }
        if (isLocal) {
            path = path.replace('/', File.separatorChar);
        }
        // The joined string is parsed again, so it is freshly classified as URL, scp-like or plain
        // path.
        return parse(path);
    }

    /**
     * Create a new location from its parts. Use method {@link #parse(String)}
     * to create a location from a raw string.
     *
     * @param scheme the protocol as a String, such as "ssh" or null.
     * @param userInfo the username and password for the protocol as a String,
     * or null. For ssh, only the username is typically set.
     * @param host the host, hostname or IP address, or null.
     * @param path the path.
     * @param local whether this is a local path.
     * The Location.isLocal() method will then return this value.
     */
    public static Location create(@Nullable String scheme,
                                  @Nullable String userInfo,
                                  @Nullable String host,
                                  @NotNull String path, boolean local) {
        return new Location(scheme, userInfo, host, path, local);
    }

    public static Location withPath(Location base, ContextRef child) {
        StringBuilder b = new StringBuilder();
        // appends a ContextRef path to the path of the base location
        b.append(base.path);
        // Exactly one slash separates the base path and the child. For example, "/a" or "/a/" with
        // "b" both give "/a/b".
        if (!base.path.endsWith("/")) b.append("/");
        b.append(child.asString());
        return new Location(base.scheme, base.userInfo, base.host,
                b.toString(), base.local);
    }

    /** The location with the relative path (e.g. "owner/repo") appended to the base's path. */
    public static Location combine(@NotNull Location base, @NotNull String relativePath) {
        return withPath(base, ContextRef.of(relativePath));
    }

    /**
     * Escape any occurrences of spaces in the string as "%20".
     */
    public static String escapeSpaces(String str) {
        return str.replace(" ", "%20");
    }

    private Location(@Nullable String scheme, @Nullable String userInfo,
                     @Nullable String host, @NotNull String path,
                     boolean local) {
        this.scheme = scheme;
        this.userInfo = userInfo;
        this.host = host;
        this.path = path;
        this.local = local;
        // The ContextRef is only parsed if a scheme or a host is present;
        // if the path is not a valid context ref string, it stays null.
        final String relativePath = path.startsWith("/") ? path.substring(1) : path;
        this.parsedPath = scheme != null || host != null ?
                (ContextRef.isValid(relativePath) ? ContextRef.create(relativePath) : null) : null;
    }

    @Override
    public boolean equals(Object obj) {
        // An instance of a subclass is never equal to a Location.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Location that = (Location) obj;
        return Objects.equals(this.scheme, that.scheme) &&
                Objects.equals(this.userInfo, that.userInfo) &&
                Objects.equals(this.host, that.host) &&
                Objects.equals(this.path, that.path) &&
                Objects.equals(this.parsedPath, that.parsedPath) &&
                Objects.equals(this.local, that.local);
    }

    @Override
    public int hashCode() {
        // Leaves out local and parsedPath; this stays consistent with equals because equals
        // compares more fields, not fewer. Equal strings in two fields cancel each other out in
        // the XOR.
        int myHash = 0;
        if (scheme != null) myHash ^= scheme.hashCode();
        if (userInfo != null) myHash ^= userInfo.hashCode();
        if (host != null) myHash ^= host.hashCode();
        myHash ^= path.hashCode();
        return myHash;
    }

    /**
     * Provides the String representation of this location.
     * <p/>
     * This is the raw string. Do not escape this before passing it to an
     * external symbol, since it would then be escaped more than once.
     *
     * @return the unescaped location string.
     */
    @Override
    public String toString() {
        if (scheme == null && userInfo == null && host == null) {
            // A plain path is returned exactly as it was given.
            return path;
        }
        StringBuilder b = new StringBuilder();
        if (scheme != null) {
            b.append(scheme).append("://");
        }
        if (userInfo != null) {
            b.append(userInfo).append("@");
        }
        if (host != null) {
            b.append(host);
        }
        // Only the scp-like form puts ':' between host and path. For example, user "git", host "h"
        // and path "x" give "git@h:x".
        if (scheme == null && host != null) {
            b.append(":");
        }
        b.append(path);
        return b.toString();
    }

    /** The location string, without the user info unless {@code withUserInfo}. */
    @NotNull
    public String format(boolean withUserInfo) {
        // A copy without user info is formatted, so a password in the user info is left out.
        return withUserInfo || userInfo == null ? toString() : new Location(scheme, null, host, path, local).toString();
    }

    public boolean isLocal() {
        return local;
    }

    @Nullable
    public String getScheme() {
        return scheme;
    }

    @Nullable
    public String getUserInfo() {
        return userInfo;
    }

    /** The user name of the user info, without a password. */
    @Nullable
    public String getUserName() {
        if (userInfo == null) {
            return null;
        }
        final int idx = userInfo.indexOf(':');
        // For example, "u:p" gives "u".
        return idx >= 0 ? userInfo.substring(0, idx) : userInfo;
    }

    /** The host together with the user the location names, {@code null} without a host. */
    @Nullable
    public HostRef getHostRef() {
        return host != null ? new HostRef(getHost(true), getUserName()) : null;
    }

    @Nullable
    public String getHost(boolean alwaysStripPort) {
        if (host != null && alwaysStripPort) {
            // Cuts at the first ':'. For example, "h:22" gives "h".
            int idx = host.indexOf(':');
            if (idx >= 0) {
                return host.substring(0, idx);
            }
        }
        return host;
    }

    /**
     * Obtain the location path.
     *
     * @param makeAbsolute if true, then make the path an absolute path.
     * @return the path, starting with a single slash if made absolute.
     */
    @NotNull
    public String getPath(boolean makeAbsolute) {
        // A plain path is never changed, even when makeAbsolute is set.
        if (!makeAbsolute ||
                host == null && userInfo == null && scheme == null) {
            return path;
        }
        if (this.path.startsWith("//")) {
            // Only one slash is removed, so "//x" gives "/x".
            return this.path.substring(1);
        }
        if (!this.path.startsWith("/")) {
            return "/" + this.path;
        }
        return this.path;
    }

    /**
     * Get the path of this location as a ContextRef.
     * @return a context ref, if a scheme or host is present and the path is
     * a valid ContextRef. Otherwise, return null
     */
    @Nullable
    public ContextRef getParsedPath() {
        return parsedPath;
    }

    public String toEscapedString(boolean forCLI) {
        // only locations with a scheme get their spaces escaped
        if (forCLI && scheme != null) {
            // Only spaces are escaped; all other characters stay raw.
            return escapeSpaces(toString());
        } else {
            return toString();
        }
    }

    public String asString() {
        return toString();
    }

    @Nullable
    public ContextRef findRelative(Location other) {
        // Unlike relativePath, this also requires equal user info.
        if (!Objects.equals(other.scheme, scheme) ||
                !Objects.equals(other.userInfo, userInfo) ||
                !Objects.equals(other.host, host)) {
            return null;
        }
        if (other.local || local) {
            return null;
        }
        // both paths must be valid ContextRefs
        String path1 = other.path;
        String path2 = path;
        if (!ContextRef.isValid(path1) ||
                !ContextRef.isValid(path2)) {
            return null;
        }
        ContextRef absPath1 = ContextRef.create(path1);
        ContextRef absPath2 = ContextRef.create(path2);
        // Gives the path of the other location relative to this one.
        return absPath2.relativize(absPath1);
    }


    /**
     * Strip a trailing slash. Returns null for a string ending in "//".
     */
    @Nullable
    private static String stripTrailingSlash(@Nullable String str) {
        if (str == null) {
            return null;
        }
        if (!str.endsWith("/")) {
            return str;
        }
        // a path ending in a double slash is rejected
        if (str.endsWith("//")) {
            return null;
        }
        // For example, "/a/" gives "/a" and "/" gives the empty string.
        return str.substring(0, str.length() - 1);
    }

    /**
     * Helper method for parsing full URIs.
     *
     * @param uri the untrimmed uri
     * @return if the URI contains "://", the fields
     * (scheme, user-info, host, path-part); scheme, user info and host
     * (if followed by a path) are unquoted. Otherwise return null.
     */
    @Nullable
    private static String[] splitFull(String uri) {
        String orig = uri;
        uri = StringUtil.trimToNull(uri);
        if (uri == null) {
            return null;
        }
        int col3 = uri.indexOf("://");
        if (col3 < 0) {
            return null;
        }
        String scheme = StringUtil.unquote(uri.substring(0, col3));
        String foo = uri.substring(col3 + 3);
        if (foo.isEmpty()) {
            return new String[]{null, null, null, orig};
        }
        // an "@" after the first slash belongs to the path
        String userPass = null;
        String rest = foo;
        int slashPos = rest.indexOf("/");
        // Only an '@' before the first slash separates user info. For example, "u@h/p@x" gives
        // user "u", host "h" and path "/p@x".
        int atPos = slashPos > 0 ?
                rest.lastIndexOf("@", slashPos) : rest.lastIndexOf("@");
        if (slashPos > 0 && atPos > slashPos) {
            atPos = -1;
        }
        if (atPos >= 0) {
            userPass = StringUtil.unquote(rest.substring(0, atPos));
            rest = rest.substring(atPos + 1);
        }
        int idx = rest.indexOf('/');
        // The host is unquoted only when a path follows it.
        String host = idx >= 0 ?
                StringUtil.unquote(rest.substring(0, idx)) : rest;
        // The path keeps its leading slash, and is empty when there is none.
        String path = idx >= 0 ? rest.substring(idx) : "";
        return new String[]{ scheme, userPass, host, path };
    }

    /**
     * Helper method for parsing URIs in their scp-like form
     *
     * @param uri the untrimmed uri
     * @return if the URI is a valid scp-like location, return the fields
     * (scheme, user-info, host, path-part), the scheme always being null
     * and user info and host unquoted. Otherwise return null.
     */
    @Nullable
    private static String[] splitScp(String uri) {
        uri = StringUtil.trimToNull(uri);
        if (uri == null) {
            return null;
        }
        int col = uri.indexOf(":");
        if (col < 0) {
            return null;
        }
        // For example, "./a:b" has a slash before the colon and is therefore not scp-like.
        int slashPos = uri.indexOf("/");
        if (slashPos >= 0) {
            // a slash before the colon: no scp location
            if (slashPos < col) {
                return null;
            }
            // a double slash after the colon: no scp location
            int slash2Pos = uri.indexOf("/", slashPos + 1);
            if (slash2Pos == slashPos + 1) {
                return null;
            }
        }
        // Only an '@' before the first ':' and the first '/' separates
        // the user info; find the last such '@'.
        int idx;
        int searchFrom = -1;
        // Ends with searchFrom at the last '@' before the first ':' and '/', or at -1. For
        // example, "a@b@h:p" gives user info "a@b".
        for (; ; searchFrom = idx) {
            idx = uri.indexOf("@", searchFrom + 1);
            if (idx < 0 ||
                    (col > 0 && idx >= col) ||
                    (slashPos > 0 && idx >= slashPos)) {
                break;
            }
        }
        String userPass = null;
        // An '@' at index 0 is not treated as a user separator.
        if (searchFrom > 0) {
            userPass = StringUtil.unquote(uri.substring(0, searchFrom));
            uri = uri.substring(searchFrom + 1);
        }
        // The colon is searched again because the user info may have been cut off.
        int searchPos = uri.indexOf(":");
        if (searchPos < 0) {
            return null;
        }
        if (searchFrom <= 0 && slashPos < 0) {
            // neither user info nor a slash: no scp location
            return null;
        }
        // For example, "C:/dir" on Windows is a local path.
        if (OsUtil.isWindows() && searchPos == 1 && slashPos == searchPos + 1
                && Character.isLetter(uri.charAt(0))) {
            // a drive letter followed by ":/" is a local Windows path
            return null;
        }
        String host = StringUtil.unquote(uri.substring(0, searchPos));
        String path = uri.substring(searchPos + 1);
        return new String[]{ null, userPass, host, path };
    }

}
