/*
 * Assembles and runs a `git clone` command line from the branch, depth, partial-clone blob limit
 * and target directory. Windows URLs and paths are normalized before they are added. The process
 * starts in the directory given to the constructor, with credentials looked up for the final URL.
 * Progress on stderr goes through FetchProgress and CloneLineHandler, which also forwards matched
 * progress nodes to an optional consumer.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloneCommand extends GitOperation {

    private static final com.miratra.q.core.prop.BooleanProperty noHardLinksProperty = new CloneNoHardLinksProperty();

    @NotNull
    private final Path directory;

    public CloneCommand(@NotNull Path directory, @NotNull OperationContext config) {
        super(config);
        this.directory = directory;
    }

    public void clone(@NotNull Location repo, @Nullable Branch selectedBranch, boolean singleBranch, int commitDepth, @Nullable Long blobLimit, Path dir,
                      boolean ignoreFailure, @NotNull OutputMode output, @Nullable Consumer lineConsumer, @NotNull Progress progress, CancelToken cancelToken)
        throws GitException {
        // A single-branch clone needs a branch; a null branch is allowed only when singleBranch is
        // false.
        Assertions.assertTrue(selectedBranch != null || (selectedBranch == null && !singleBranch));
        cancelToken.setCancellable(true);

        String url = repo.toEscapedString(true);

        String dirEscaped = FileUtil.toPathString(dir);

        PathList args = new PathList("clone");
        args.add("-v");
        args.add("--progress");

        if (noHardLinksProperty.getValue())
            args.add("--no-hardlinks");

        // A depth of zero or less means a full-history clone, so no --depth is passed.
        if (commitDepth > 0) {
            args.add("--depth");
            args.add(Integer.toString(commitDepth));
        }

        if (selectedBranch != null) {
            if (singleBranch) {
                args.add("--single-branch");
            }

            args.add("--branch");
            args.add(selectedBranch.getShortName());
        }

        if (blobLimit != null) {
            // A limit of zero skips all blobs, using blob:none.
            if (blobLimit == 0L) {
                args.add("--filter=blob:none");
            } else {
                // Whole mebibyte limits use the m suffix and others are passed in bytes: 5242880
                // gives blob:limit=5m, 1000 gives blob:limit=1000.
                var limit = blobLimit % (1024 * 1024) == 0 ? blobLimit / (1024 * 1024) + "m" : String.valueOf(blobLimit);
                args.add("--filter=blob:limit=" + limit);
            }
        }

        if (OsUtil.isWindows()) {
            // UNC paths that start with two backslashes get forward slashes, so \\server\share
            // becomes //server/share.
            if (url.startsWith("\\\\"))
                url = url.replace("\\", "/");

            if (dirEscaped.startsWith("\\\\"))
                dirEscaped = dirEscaped.replace("\\", "/");
            else if (dirEscaped.length() > 2) {
                char c1 = dirEscaped.charAt(0);
                char c2 = dirEscaped.charAt(1);

                // A lowercase drive letter is upper-cased, so c:\repo becomes C:\repo; the length
                // check keeps charAt(1) in range.
                if (c1 >= 'a' && c1 <= 'z' && c2 == ':') {
                    dirEscaped = Character.toUpperCase(c1) + dirEscaped.substring(1);
                }
            }
        }

        args.add(url);
        args.add(dirEscaped);

        FetchProgress pp = new FetchProgress(progress);

        CloneLineHandler ch = new CloneLineHandler(this, output, pp, false, lineConsumer);

        // Credentials are looked up for the URL after the Windows rewrite, and the cancel token
        // was made cancellable at the start.
        createRunner(this.directory, args).setCredentials(RemoteUrl.of(url)).setCancelToken(cancelToken).setIgnoreFailure(ignoreFailure).run(ch);
    }

}
