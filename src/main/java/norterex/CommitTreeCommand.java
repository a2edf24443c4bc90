/*
 * Creates commit objects with git plumbing, passing the author and committer names, emails and
 * dates from a CommitInfo4 through environment variables. commitTree runs write-tree and then
 * commit-tree with the parents, optional signing, a temporary message file and the tree id, and
 * reads the new object id from the output. createCommit first resolves a tree-ish to its tree with
 * rev-parse, then calls commitTree.
 */
package norterex;

import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitTreeCommand extends RepoCommand {

    /**
     * Shared formatter for GIT_AUTHOR_DATE and GIT_COMMITTER_DATE, with seconds precision and no
     * zone suffix.
     */
    private static final DateFormat dateFormat = DateFactory.prepare(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"));

    @NotNull
    private final RefDatabase tempDirectory;

    public CommitTreeCommand(@NotNull GitCommandContext context, @NotNull RefDatabase tempDirectory) {
        super(context);
        this.tempDirectory = tempDirectory;
    }

    public ObjectId commitTree(@NotNull CommitInfo4 commitInfo, boolean sign, @NotNull OutputMode output) throws GitException {
        // Null fields are left out of the environment, so git falls back to its configured
        // identity and the current time for them.
        Consumer<Map<String, String>> commitUsers = m -> {
            putString("GIT_AUTHOR_NAME", commitInfo.getAuthorName(), m);
            putString("GIT_AUTHOR_EMAIL", commitInfo.getAuthorEmail(), m);
            putDate("GIT_AUTHOR_DATE", commitInfo.getAuthorDate(), m);
            putString("GIT_COMMITTER_NAME", commitInfo.getCommitterName(), m);
            putString("GIT_COMMITTER_EMAIL", commitInfo.getCommitterEmail(), m);
            putDate("GIT_COMMITTER_DATE", commitInfo.getCommitterDate(), m);
        };

        PathList cmd1 = new PathList("write-tree");
        ObjectIdFactory objectIdFactory = getConfig();

        ObjectIdParser p1 = new ObjectIdParser(output, objectIdFactory);
        createProcess(cmd1).setEnvConfigurer(commitUsers).run(new MergeOutputHandler(p1, null), new int[]{1});

        PathList cmd2 = new PathList("commit-tree");

        // One -p per parent in stored order, so the first parent stays first; a root commit gets
        // none.
        for (ObjectId parentId : commitInfo.getParents()) {
            cmd2.add("-p");
            cmd2.add(parentId.name());
        }

        if (sign)
            cmd2.add("-S");

        // The raw message goes through the same encoding setting as ordinary commit messages.
        Path msgFile = CommitCommand.writeMessageFile(commitInfo.getRawMessage(), this.tempDirectory);
        cmd2.add("-F");
        cmd2.add(CommitCommand.toGitPath(msgFile));

        // The tree id comes last, after all options.
        cmd2.add(commitInfo.getTreeId().name());

        ObjectIdParser p2 = new ObjectIdParser(output, objectIdFactory);
        createProcess(cmd2).setEnvConfigurer(commitUsers).run(new MergeOutputHandler(p2, null), new int[]{1});

        // The id parsed from commit-tree's output is the new commit.
        return p2.getObjectId();
    }

    /** Writes the commit with the tree of its tree-ish (a tree or a commit). */
    public ObjectId createCommit(@NotNull CommitInfo4 commitInfo, boolean sign, @NotNull OutputMode output) throws GitException {
        PathList cmd = new PathList("rev-parse");
        // ^{tree} peels a commit to its tree and leaves a tree id unchanged, so the new commit
        // reuses that snapshot.
        cmd.add(commitInfo.getTreeId().name() + "^{tree}");
        ObjectIdParser parser = new ObjectIdParser(output, getConfig());
        createProcess(cmd).run(new MergeOutputHandler(parser, null), new int[]{1});
        // Rebuilds the info with the resolved tree and the original author, committer, message,
        // signature and parents before writing it.
        return commitTree(CommitInfo4.create(commitInfo.getId(), parser.getObjectId(), commitInfo.getAuthor(), commitInfo.getCommitter(),
                commitInfo.getCommitTime(), commitInfo.getRawMessage(), commitInfo.getSignature(), commitInfo.getParents(), null), sign, output);
    }

    /**
     * Skips null values, so the variable stays unset rather than empty.
     */
    private void putString(@NotNull String var, @Nullable String val, @NotNull Map<String, String> m) {
        if (val != null)
            m.put(var, val);
    }

    private static void putDate(@NotNull String var, @Nullable Date date, @NotNull Map<String, String> m) {
        if (date != null)
            m.put(var, dateFormat.format(date));
    }

}
