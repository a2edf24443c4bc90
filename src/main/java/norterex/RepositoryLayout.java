/*
 * Finds and checks a Git repository on disk and records its directories: the root, the Git
 * directory, the common directory shared by linked worktrees, the working tree, the user's current
 * directory, the format version and the object hash format. findRepository decides which directory
 * is the Git directory: a .git directory, a .git file holding a "gitdir: " pointer, or, when bare
 * is allowed, the root itself. It hands that directory to open. open checks the required entries
 * and reads the config from the common directory to pick SHA-256 or SHA-1. It then reconciles the
 * working tree named by the config or a gitdir file with the given root. The constructor is
 * private and called only from open, and every field is final.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Objects;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryLayout {

    private static final Logger LOG = LoggerFactory.getLogger("norterex.core");

    @NotNull
    private final Path rootDir;

    @NotNull
    private final Path gitDir;

    /**
     * Equals gitDir unless the Git directory holds a commondir file naming a shared directory.
     */
    @NotNull
    private final Path commonDir;

    /**
     * Null for a bare repository; this is what isBare tests.
     */
    @Nullable
    private final Path workTree;

    /**
     * Passed on to ConfigFile.create when open loads the config.
     */
    @NotNull
    private final Path currentDir;

    private final Integer repositoryFormatVersion;

    @NotNull
    private final ObjectIdFactory objectFormat;

    /**
     * @param currentDir current directory of the user
     * @throws InvalidRepositoryException if 'dir' is not a valid repository or is broken
     */
    public static RepositoryLayout find(Path rootDir, @NotNull Path currentDir) {
        // With bare set to false, a non-empty directory without .git is rejected instead of being
        // used as a bare Git directory.
        return findRepository(rootDir, currentDir, false);
    }

    /**
     * @param currentDir current directory of the user
     * @throws InvalidRepositoryException if the repo is not valid or broken
     */
    @SneakyThrows
    public static RepositoryLayout findRepository(Path rootDir, @NotNull Path currentDir, boolean bare) {
        if (!Files.exists(rootDir)) {
            throw new InvalidRepositoryException("Repository at '" + rootDir + "' does not exist.");
        }

        Path gitDir = rootDir.resolve(".git");

        // The root must be a directory; a plain file at that path fails here.
        if (!Files.isDirectory(rootDir)) {
            throw new InvalidRepositoryException("GIT_DIR for repository at '" + gitDir + "' does not exist.");
        }

        if (Files.isDirectory(gitDir)) {
            // rootDir is passed on so that open can compare it with the working tree the Git
            // directory points back to.
            return open(gitDir, rootDir, currentDir);
        }

        if (Files.isRegularFile(gitDir)) {
            // A .git file, as used by linked worktrees, holds "gitdir: <path>", which is resolved
            // relative to the file's own directory.
            return open(readGitDirPointer(gitDir), rootDir, currentDir);
        }

        try {
            if (Streams.listChildren(rootDir).isEmpty()) {
                return open(gitDir, rootDir, currentDir);
            }
        } catch (IOException e) {
            // @SneakyThrows lets this checked exception leave the method without being declared.
            throw new RefException(e);
        }

        if (!bare) {
            throw new InvalidRepositoryException("GIT_DIR for repository at '" + rootDir + "' does not exist.");
        }

        // the directory itself is treated as the git directory
        return open(rootDir, null, currentDir);
    }

    public static Path readGitDirPointer(@NotNull Path file) throws RefException {
        // For a file in /w containing "gitdir: ../m/.git", this returns /m/.git.
        return readPrefixedPath(file, "gitdir: ");
    }

    /**
     * @param currentDir current directory of the user
     */
    @SneakyThrows
    public static RepositoryLayout open(@NotNull Path gitDir, @Nullable Path rootDir, @NotNull Path currentDir) {
        // open can be called directly, so it checks the Git directory again.
        if (!Files.isDirectory(gitDir)) {
            throw new InvalidRepositoryException("GIT_DIR for repository at '" + gitDir + "' does not exist.");
        }

        Path commonGitDir = gitDir;
        // In a linked worktree's Git directory, commondir names the shared directory that holds
        // objects, refs and config. It is read without a prefix and resolved relative to gitDir.
        Path commonDirFile = gitDir.resolve("commondir");
        if (Files.isRegularFile(commonDirFile)) {
            commonGitDir = readPrefixedPath(commonDirFile, "");
        }

        // objects and refs are looked for in the common directory, but HEAD in gitDir, because
        // each worktree keeps its own HEAD.
        if (!Files.isDirectory(commonGitDir.resolve("objects")) || !Files.isDirectory(commonGitDir.resolve("refs"))
                || !Files.isRegularFile(gitDir.resolve("HEAD"))) {
            throw new InvalidRepositoryException("GIT_DIR for repository at '" + gitDir + "' does not seem to be valid.");
        }

        ObjectIdFactory objectFormat;
        Path gitDirWorkingTree;
        try {
            ConfigFile config = ConfigFile.create(commonGitDir.resolve("config"), currentDir, null, null);
            config.load();
            // Any value other than exactly "sha256", including a missing entry, selects SHA-1.
            objectFormat = Objects.equals("sha256", config.findValue("extensions", null, "objectformat"))
                    ? ObjectIdFactory.SHA256
                    : ObjectIdFactory.SHA1;
            // The pair holds the working tree and whether it came from core.worktree (true) or was
            // inferred (false); null means the repository is bare.
            ApiPair workTreeEntry = resolveWorkTree(gitDir, rootDir, config);
            gitDirWorkingTree = workTreeEntry != null ? (Path) workTreeEntry.first : null;
            if (rootDir != null && gitDirWorkingTree != null) {
                try {
                    Path realGiteeWorkingTree;
                    try {
                        // A working tree that does not exist yet has no real path, so its literal
                        // path is compared instead.
                        realGiteeWorkingTree = PathUtil.realPath(gitDirWorkingTree);
                    } catch (NoSuchFileException e) {
                        realGiteeWorkingTree = gitDirWorkingTree;
                    }
                    // Both the literal and the symlink-resolved paths must differ before they
                    // count as a mismatch. Example: for rootDir /a and core.worktree resolving to
                    // /b, rootDir becomes /b. If /b was only inferred from a gitdir file, the
                    // working tree becomes /a instead.
                    if (!Objects.equals(gitDirWorkingTree, rootDir)
                            && !Objects.equals(realGiteeWorkingTree, PathUtil.realPath(rootDir))) {
                        LOG.debug("gitDir for " + gitDir + " does not point back to " + rootDir + " but to " + gitDirWorkingTree);
                        if ((Boolean) workTreeEntry.second) {
                            rootDir = gitDirWorkingTree;
                        } else {
                            gitDirWorkingTree = rootDir;
                        }
                    } else {
                        // When the paths match, the caller's spelling of rootDir is kept.
                        gitDirWorkingTree = rootDir;
                    }
                } catch (IOException e) {
                    // If the root cannot be resolved, the error is only logged and both paths stay
                    // as they were.
                    LOG.debug(e);
                }
            }
            final int repositoryFormatVersion = readRepositoryFormatVersion(config);
            if (rootDir == null) {
                // Without a given root, the working tree becomes the root only if it contains
                // gitDir, as /r does for /r/.git. Otherwise the Git directory itself serves as the
                // root.
                if (gitDirWorkingTree != null && gitDir.startsWith(gitDirWorkingTree)) {
                    rootDir = gitDirWorkingTree;
                } else {
                    rootDir = gitDir;
                }
            }
            return new RepositoryLayout(rootDir, gitDir, commonGitDir, gitDirWorkingTree,
                    currentDir, repositoryFormatVersion, objectFormat);
        } catch (ConfigFileException e) {
            throw new RefException(e);
        }
    }


    /**
     * Reads the whole file as UTF-8; any I/O failure is turned into a RefException.
     */
    public static String readFile(@NotNull Path file, boolean convertLineSeparators) throws RefException {
        try {
            String ret = Files.readString(file, StandardCharsets.UTF_8);
            if (convertLineSeparators) {
                ret = TextUtil.replace(ret, "\r\n", false, true);
            }
            return ret;
        } catch (IOException e) {
            throw new RefException(e);
        }
    }

    public static Path getCommonDir(@NotNull RepositoryLayout location) {
        return location.commonDir;
    }

    private RepositoryLayout(@NotNull Path rootDir, @NotNull Path gitDir,
            @NotNull Path commonDir, @Nullable Path workTree,
            @NotNull Path currentDir, @Nullable Integer repositoryFormatVersion,
            @NotNull ObjectIdFactory objectFormat) {
        this.rootDir = rootDir;
        this.gitDir = gitDir;
        this.commonDir = commonDir;
        this.workTree = workTree;
        this.currentDir = currentDir;
        this.repositoryFormatVersion = repositoryFormatVersion;
        this.objectFormat = objectFormat;
    }

    public boolean isBare() {
        // workTree is null only when resolveWorkTree returned null: core.bare was true, or no rule
        // matched and no root was known.
        return workTree == null;
    }

    @NotNull
    public Path getRootDir() {
        return rootDir;
    }

    /** The working tree, or the Git directory of a bare repository. */
    @NotNull
    public Path getPath() {
        return workTree != null ? workTree : gitDir;
    }

    @NotNull
    public String getDisplayName() {
        return getPath().toString();
    }

    @NotNull
    public Path getGitDir() {
        return gitDir;
    }

    @NotNull
    public Path getCommonDir() {
        return commonDir;
    }

    /**
     * The returned path is not checked for existence.
     */
    @Nullable
    public Path getWorkTree() {
        return workTree;
    }

    @NotNull
    public Path getCurrentDir() {
        return currentDir;
    }

    @Nullable
    public Integer getRepositoryFormatVersion() {
        // For instances made by open this is never null; a missing core.repositoryformatversion
        // reads as 0.
        return repositoryFormatVersion;
    }

    @NotNull
    public ObjectIdFactory getObjectFormat() {
        return objectFormat;
    }

    /**
     * Rules are tried in order, and the first match wins. First, core.bare set to true makes the
     * repository bare. Next comes core.worktree, and after that the gitdir file of a linked
     * worktree. Then a Git directory named .git, and last the given root.
     */
    @Nullable
    private static ApiPair<Path, Boolean> resolveWorkTree(Path gitDir, @Nullable Path rootDir,
            @NotNull ConfigFile config) throws ConfigFileException, RefException {
        // If core.bare is absent or false, the remaining rules are tried.
        if (config.findValue("core", null, "bare") != null) {
            if (config.getBoolean("core", "bare", false)) {
                return null;
            }
        }
        // core.worktree is honoured only when the config lies directly in gitDir. A linked
        // worktree reads its config from the common directory, so the main repository's setting
        // does not apply to it.
        if (config.getPath().getParent().equals(gitDir)) {
            // it is valid for this path to not exist
            String gitConfigWorkTree = config.findValue("core", null, "worktree");
            if (gitConfigWorkTree != null) {
                // core.worktree is resolved relative to the git directory
                return new ApiPair<>(gitDir.resolve(gitConfigWorkTree).normalize(), true);
            }
        }
        Path gitConfigWorkTree = gitDir.resolve("gitdir");
        if (Files.isRegularFile(gitConfigWorkTree)) {
            // A linked worktree's gitdir file names the worktree's .git file, so the parent of
            // that path is the working tree.
            gitConfigWorkTree = readPrefixedPath(gitConfigWorkTree, "").getParent();
            // it is valid for this path to not exist
            return new ApiPair<>(gitConfigWorkTree, false);
        }
        Path worktreeDir = gitDir.getFileName();
        if (worktreeDir != null && worktreeDir.toString().equals(".git")) {
            // A directory named .git sits inside its working tree, so its parent is used when no
            // root was given.
            return new ApiPair<>(rootDir != null ? rootDir : gitDir.getParent(), false);
        }
        return rootDir != null ? new ApiPair<>(rootDir, Boolean.valueOf(false)) : null;
    }

    private static Path readPrefixedPath(@NotNull Path gitDirFile, @NotNull String prefix) throws RefException {
        // Trimming drops the trailing newline. An empty prefix matches any content.
        String prefixedPath = readFile(gitDirFile, true).trim();
        if (!prefixedPath.startsWith(prefix)) {
            throw new RefException("Missing prefix '" + prefix + "' in '" + gitDirFile + "'");
        }
        try {
            // Path.resolve returns an absolute remainder unchanged. A relative remainder is joined
            // to the file's directory and then normalized.
            return gitDirFile.getParent().resolve(prefixedPath.substring(prefix.length())).normalize();
        } catch (InvalidPathException e) {
            throw new RefException(e);
        }
    }

    private static int readRepositoryFormatVersion(@NotNull ConfigFile config) throws ConfigFileException {
        // A missing entry counts as version 0.
        return config.getIntOrDefault("core", null, "repositoryformatversion", 0);
    }

}
