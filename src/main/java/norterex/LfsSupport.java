package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

/**
 * Whether the Git LFS executable can be found on the search path; looked up once.
 */
final class LfsSupport {
    private static volatile Boolean available;

    private LfsSupport() {
    }

    static boolean isAvailable() {
        Boolean result = available;
        if (result == null) {
            result = findOnPath();
            available = result;
        }
        return result;
    }

    private static boolean findOnPath() {
        final String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        final String name = OsUtil.isWindows() ? "git-lfs.exe" : "git-lfs";
        for (String dir : path.split(File.pathSeparator)) {
            try {
                if (!dir.isEmpty() && Files.isExecutable(Paths.get(dir, name))) {
                    return true;
                }
            } catch (InvalidPathException e) {
                // skip entries that are no path
            }
        }
        return false;
    }
}
