/*
 * Creates a merge commit of two commits without touching the user's working files. mergeDetached
 * first finds the merge bases and rejects more than one. It then runs read-tree, merge-recursive,
 * write-tree and commit-tree in that order. Each of the four commands gets the same environment,
 * which points Git at a temporary index file and work tree and fixes the author and committer
 * dates. The tree id printed by write-tree feeds commit-tree, and the id that commit-tree prints
 * is returned. The temporary index and work tree are deleted in a finally block, whether the merge
 * succeeds or fails.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class DetachedMergeCommand extends RepoCommand {
    /**
     * Formats to whole seconds with no time-zone field; the same instance is shared by all calls.
     */
    private static final DateFormat isoDateFormat =
        DateFactory.wrap(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"));

    private final PooledRepository repo;
    private final @NotNull RefDatabase refDatabase;

    public DetachedMergeCommand(@NotNull GitCommandContext context, @NotNull PooledRepository repo, @NotNull RefDatabase refDatabase) {
        super(context);
        this.repo = repo;
        this.refDatabase = refDatabase;
    }

    /**
     * Performs a merge without touching the working files,
     * using a temporary index and work tree.
     *
     * @param ours the first commit that needs to be merged
     * @param theirs the second commit that needs to be merged
     * @param message the message of the merge commit
     * @param date the author and committer date of the created commits
     * @param handler the listener that will keep track of this action
     * @return the merge commit of <code>ours</code> and <code>theirs</code>
     * @throws GitException if the merge has conflicts or a Git command fails
     */
    public ObjectId mergeDetached(@NotNull ObjectId ours, @NotNull ObjectId theirs, @NotNull String message, @NotNull Date date, @NotNull OutputMode handler)
            throws GitException {
        try {
            List bases = MergeBaseFinder.findMergeBases(ours, theirs, repo.getRepoConfig(), CancelToken.NONE);
            // Zero bases are allowed and only two or more are rejected; with zero, merge-recursive
            // below is given no base argument.
            if (bases.size() >= 2) {
                throw new GitException("Could not determine unique merge base for '" + ours + "' and '" + theirs + "'");
            }
            Path tmpDir =
                repo.getTempDir().resolve("norterex");
            // If the resolved directory does not exist, Files.createTempFile throws an
            // IOException, which the outer catch wraps as a GitException.
            Path indexFile =
                Files.createTempFile(tmpDir, "merge", ".index");
            Path workTreeDir =
                Files.createTempDirectory(tmpDir, "merge");

            // Formatted once, so author and committer dates are identical on every command and the
            // new commit carries exactly this date.
            final String dateString = isoDateFormat.format(date);
            try {
                // Every createProcess call below gets this same consumer, so each step works on
                // the same temporary index and work tree rather than the repository's own.
                Consumer consumer = (Consumer<Map>) (map) -> {
                    map.put("GIT_INDEX_FILE", CommitCommand.toGitPath(indexFile));
                    map.put("GIT_WORK_TREE", CommitCommand.toGitPath(workTreeDir));
                    map.put("GIT_AUTHOR_DATE", dateString);
                    map.put("GIT_COMMITTER_DATE", dateString);
                };

                PathList readPathList = new PathList("read-tree");
                readPathList.add(ours.name());
                // Loads the tree of ours into the temporary index, giving merge-recursive a
                // starting state equal to ours.
                createProcess(readPathList).setEnvConfigurer(consumer).runWithHandler(new MergeOutputHandler(handler, null));

                PathList args = new PathList("merge-recursive");
                // A single base goes before "--", giving `merge-recursive <base> -- <ours>
                // <theirs>`; with zero bases the base argument is left out.
                if (bases.size() == 1) {
                    args.add(((ObjectId) bases.getFirst()).name());
                }
                args.add("--");
                args.add(ours.name());
                args.add(theirs.name());

                // Status 1 is accepted by runWithHandler instead of being thrown, so it is caught
                // here and reported as a conflict; any other non-zero status is thrown by the
                // runner itself.
                if (createProcess(args).setEnvConfigurer(consumer).runWithHandler(new MergeOutputHandler(handler, null), 1) != 0) {
                    throw new GitException("Detached merge failed with conflicts");
                }

                PathList writePathList = new PathList("write-tree");

                ObjectIdFactory factory = getConfig();
                ObjectIdParser parser = new ObjectIdParser(handler, factory);
                // ObjectIdParser reads the tree id that write-tree prints for the merged index.
                createProcess(writePathList).setEnvConfigurer(consumer).runWithHandler(new MergeOutputHandler(parser, null), 1);

                ObjectId treeId = parser.getObjectId();

                // The -p order makes ours the first parent and theirs the second; -F reads the
                // message from the file that writeMessageFile wrote.
                Path tempFile = CommitCommand.writeMessageFile(message, refDatabase);
                PathList linkArgs = new PathList("commit-tree");
                linkArgs.add("-p");
                linkArgs.add(ours.name());
                linkArgs.add("-p");
                linkArgs.add(theirs.name());
                linkArgs.add("-F");
                linkArgs.add(CommitCommand.toGitPath(tempFile));
                linkArgs.add(treeId.name());
                parser = new ObjectIdParser(handler, factory);
                createProcess(linkArgs).setEnvConfigurer(consumer).runWithHandler(new MergeOutputHandler(parser, null), 1);
                return parser.getObjectId();
            } finally {
                // Runs even when a step throws, so the temporary index file and work tree never
                // outlive the call.
                FileUtil.deleteFile(indexFile);
                FileUtil.deleteRecursively(workTreeDir, false, PathFilters.ALL, PathFilters.ALL);
            }
        } catch (IOException e) {
            throw new GitException(e);
        }
    }
}
