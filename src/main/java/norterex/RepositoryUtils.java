/*
 * Static helpers: one lists the refs of a remote location through the git client, and two derive a
 * repository name from a location or a local path by the same string rules.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryUtils {

    public static RemoteRefs runCommand(Location repository, @NotNull Path repoPath, @NotNull GitClient gitExecutable, @NotNull OutputMode outputMode, @NotNull CancelToken cancelToken)
            throws GitException {
        return new LsRemoteCommand(repoPath, gitExecutable, null, gitExecutable.getConfig())
                .listRefs(new LocationHolder(repository), outputMode, cancelToken);
    }

    @Nullable
    public static String getRepositoryName(Location repository) {
        return extractName(repository.getPath(true));
    }

    @Nullable
    public static String getRepositoryName(Path path) {
        return extractName(path.toString());
    }

    @Nullable
    private static String extractName(String path) {
        // Separators are unified so that one search handles both Windows and '/' paths.
        path = path.replace(File.separatorChar, '/');

        // The colon also counts as a separator, so "git@host:app.git" gives "app.git" and
        // "C:/work/proj.git" gives "proj.git".
        int slashIndex = Math.max(path.lastIndexOf("/"), path.lastIndexOf(":"));
        String name = slashIndex >= 0 ? path.substring(slashIndex+1) : path;

        // ".git" is stripped before ".hg", so "x.hg.git" becomes "x".
        if (name.endsWith(".git")) {
            name = name.substring(0, name.length()-".git".length());
        }
        if (name.endsWith(".hg")) {
            name = name.substring(0, name.length()-".hg".length());
        }
        // A name that ends up empty, as for "repo/.git" or a path ending in "/", returns null.
        return StringUtil.nullIfEmpty(name);
    }
}
