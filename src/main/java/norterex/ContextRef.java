/*
 * Keeps a path as one normalized string whose empty value is the root, so equality and hashing are
 * plain string comparisons. Factory methods funnel into of, which cleans separators and, only
 * while validating is enabled, rejects dot segments. Most other methods are aliases or string
 * views of the same path, and the relation methods (contains, relativize, skipFirst) build on the
 * rule that a child starts with its parent plus '/'.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Base of FilePath: a '/'-separated path relative to a root (repository, URL, ref namespace); the empty path is the root itself.
public class ContextRef {
    /**
     * All six constants are this one instance, and of and getParent return it for the root.
     */
    public static final FilePath ROOT = new FilePath("");
    public static final FilePath EMPTY = ROOT;
    public static final FilePath DEFAULT = ROOT;
    public static final FilePath CURRENT = ROOT;
    public static final FilePath REMOTE = ROOT;
    public static final FilePath root = ROOT;

    // checks the paths created when tracing
    private static boolean validating;

    @NotNull
    private final String path;

    ContextRef(@NotNull String path) {
        this.path = path;
    }

    public static void setEnabled(boolean enabled) {
        validating = enabled;
    }

    public static boolean isValid(@Nullable String path) {
        // The empty string passes, because splitting it gives one empty segment, which is neither
        // "." nor "..". For example "a/../b" fails.
        if (path == null || path.startsWith("/") || path.endsWith("/") || path.contains("//") || path.indexOf('\\') >= 0) {
            return false;
        }
        return Arrays.stream(path.split("/")).noneMatch(s -> s.equals(".") || s.equals(".."));
    }

    @NotNull
    public static FilePath of(@NotNull String path) {
        // Example: "\\a//b/" becomes "/a//b/", then "a//b/", then "a//b", and finally "a/b".
        String p = path.replace('\\', '/');
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        p = p.replaceAll("/+", "/");
        // Normalization has already removed leading, trailing and doubled slashes and backslashes,
        // so only "." or ".." segments can fail here.
        if (validating && !p.isEmpty() && !isValid(p)) {
            throw new IllegalArgumentException("Invalid path '" + path + "'");
        }
        return p.isEmpty() ? ROOT : new FilePath(p);
    }

    @NotNull
    public static FilePath parse(@NotNull String path) {
        return of(path);
    }

    @NotNull
    public static FilePath fromString(@NotNull String path) {
        return of(path);
    }

    @NotNull
    public static FilePath fromPath(@NotNull String path) {
        return of(path);
    }

    @NotNull
    public static FilePath create(@NotNull String path) {
        return of(path);
    }

    @NotNull
    public static Path of(@NotNull Path base, @NotNull ContextRef path) {
        return resolve(base, path);
    }

    @NotNull
    public static Path resolve(@NotNull Path base, @NotNull ContextRef path) {
        // The root yields base itself, not base resolved against an empty path.
        return path.isRoot() ? base : base.resolve(path.getNativePath());
    }

    @NotNull
    public static Path resolveChild(@NotNull Path base, @NotNull ContextRef path) {
        return resolve(base, path);
    }

    public boolean isRoot() {
        return path.isEmpty();
    }

    public boolean isEmpty() {
        return isRoot();
    }

    public boolean isDefault() {
        return isRoot();
    }

    public boolean isLimited() {
        return !isRoot();
    }

    @NotNull
    public String getPath() {
        return path;
    }

    @NotNull
    public String asString() {
        return path;
    }

    @NotNull
    public String getValue() {
        return path;
    }

    @NotNull
    public String getPathString() {
        return path;
    }

    /** The path from the repository root with a leading slash, as ignore patterns name it. */
    @NotNull
    public String getFullPath() {
        // The root gives "/" and "a/b" gives "/a/b".
        return "/" + path;
    }

    @NotNull
    public String toPathString() {
        return path;
    }

    @NotNull
    public String getRelativePath() {
        return path;
    }

    @NotNull
    public String toRelativePath() {
        return path;
    }

    @NotNull
    public String getDirName() {
        return path;
    }

    @NotNull
    public String getPrefix() {
        return path;
    }

    @NotNull
    public String getNativePath() {
        return path.replace('/', File.separatorChar);
    }

    @NotNull
    public String toAbsoluteString() {
        return "/" + path;
    }

    @NotNull
    public String getRefSuffix() {
        // Unlike getFullPath, the root gives "" here rather than "/".
        return isRoot() ? "" : "/" + path;
    }

    @NotNull
    public String getName() {
        // With no slash the whole path is the name, and the root's name is "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @NotNull
    public String getFileName() {
        return getName();
    }

    @NotNull
    public String getSegment() {
        return getName();
    }

    @NotNull
    public String getLabel() {
        return isRoot() ? "/" : path;
    }

    @NotNull
    public String displayName() {
        return getLabel();
    }

    @NotNull
    public String describe() {
        return "'" + getLabel() + "'";
    }

    @NotNull
    public String[] getSegments() {
        // Checked explicitly, because splitting "" would give one empty segment.
        return isRoot() ? new String[0] : path.split("/");
    }

    /** The path with each segment escaped for use in a URL. */
    @NotNull
    public String toUrlString() {
        final StringBuilder b = new StringBuilder();
        for (String segment : getSegments()) {
            if (b.length() > 0) b.append('/');
            // URLEncoder uses form encoding: a literal '+' is already %2B, so only the '+' it
            // produced for spaces is replaced. "a b+c" gives "a%20b%2Bc".
            b.append(java.net.URLEncoder.encode(segment, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return b.toString();
    }

    @Nullable
    public FilePath getParent() {
        if (isRoot()) {
            return null;
        }
        final int index = path.lastIndexOf('/');
        // "a/b/c" gives "a/b", "a" gives ROOT and the root gives null.
        return index < 0 ? ROOT : new FilePath(path.substring(0, index));
    }

    @Nullable
    public FilePath getFirstLevel() {
        return isRoot() ? null : of(getSegments()[0]);
    }

    @Nullable
    public FilePath getRoot() {
        return getFirstLevel();
    }

    @NotNull
    public FilePath skipFirst(@NotNull ContextRef first) {
        // Expects this path to lie below first; otherwise relativize gives null.
        return Assertions.notNull(relativize(first));
    }

    @NotNull
    public FilePath child(@NotNull String name) {
        // The name passes through of, so it may hold several segments and is normalized.
        return isRoot() ? of(name) : of(path + "/" + name);
    }

    @NotNull
    public FilePath appendPath(@NotNull String name) {
        return child(name);
    }

    @NotNull
    public FilePath resolve(@NotNull String name) {
        return child(name);
    }

    /** This path with the given one below it, e.g. a file under the ref part of a hosting link. */
    @NotNull
    public FilePath under(@NotNull ContextRef child) {
        return child(child.getPath());
    }

    @NotNull
    public FilePath normalize() {
        // Only lower-cases the path; of changes nothing else here, since the path is already
        // normalized.
        return of(path.toLowerCase(Locale.ROOT));
    }

    public boolean isSamePath(@NotNull ContextRef other) {
        // Case-insensitive, unlike equals.
        return path.equalsIgnoreCase(other.path);
    }

    // true if other is this path or lies below it
    public boolean contains(@NotNull ContextRef other) {
        // The added '/' keeps "ab" from counting as below "a"; the root contains every path.
        return isRoot() || other.path.equals(path) || other.path.startsWith(path + "/");
    }

    // this path relative to base, or null if this path does not lie below base
    @Nullable
    public FilePath relativize(@NotNull ContextRef base) {
        if (!base.contains(this)) {
            return null;
        }
        // The substring keeps a leading '/', which of strips: "a/b/c" against "a" gives "/b/c",
        // then "b/c". A path equal to base gives ROOT.
        return of(base.isRoot() ? path : path.substring(base.path.length()));
    }

    @Nullable
    public FilePath relativeTo(@NotNull ContextRef base) {
        return relativize(base);
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the path string, so any two ContextRef instances with the same path are
        // equal.
        return o instanceof ContextRef && path.equals(((ContextRef) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
