/*
 * A repository-relative path kept as a ContextRef string, with conversions to and from java.nio
 * paths, child resolution, containment and string forms that all delegate to the base class.
 */
package norterex;

import java.nio.file.Path;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

// A repository-relative file path.
public class FilePath extends ContextRef {
    FilePath(@NotNull String path) {
        super(path);
    }

    @NotNull
    public static FilePath fromPath(@NotNull Path path) {
        return of(path.toString());
    }

    @NotNull
    public static Path resolveIn(@NotNull Path base, @NotNull FilePath path) {
        return resolve(base, path);
    }

    @NotNull
    public FilePath child(@NotNull ContextRef path) {
        return child(path.getPath());
    }

    @NotNull
    public FilePath resolve(@NotNull FilePath path) {
        return child(path.getPath());
    }

    @NotNull
    public FilePath toRoot() {
        // A path is already relative to the repository root, so it returns itself unchanged.
        return this;
    }

    @NotNull
    public FilePath getCanonical() {
        // Locale.ROOT keeps the lowercasing independent of the default locale; under a Turkish
        // locale, for example, "I" would otherwise become a dotless i.
        return of(getPath().toLowerCase(Locale.ROOT));
    }

    // this path or one below it
    public boolean includes(@NotNull FilePath path) {
        return contains(path);
    }

    // the empty path denotes the repository itself
    public boolean isRepository() {
        return isRoot();
    }

    @NotNull
    public Path toPath() {
        return Path.of(getNativePath());
    }

    @NotNull
    public String toPortableString() {
        // Returns the stored path unchanged, while toPath and toDisplayString go through
        // getNativePath.
        return getPath();
    }

    @NotNull
    public String toDisplayString() {
        return getNativePath();
    }
}
