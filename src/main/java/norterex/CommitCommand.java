/*
 * Runs `git commit` in three forms: amending only the message, committing a chosen file list, and
 * a plain commit of the index. The message always reaches git through a temporary file written by
 * writeMessageFile. amendWithMessage and commitFiles remove it through deleteMessageFile, which
 * honours the keep-file setting, while commit deletes it directly. File commits either go through
 * runPathspec when pathspec files are supported, or are split into chunks: one commit, then
 * amends. Three boolean settings control message encoding, keeping the message file and resetting
 * the index afterwards.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitCommand extends PathspecCommand {

    private static final com.miratra.q.core.prop.BooleanProperty useSystemEncodingProperty = new CommitSystemEncodingProperty();
    private static final com.miratra.q.core.prop.BooleanProperty keepFileProperty = new CommitKeepFileProperty();
    private static final com.miratra.q.core.prop.BooleanProperty resetAfterFilesProperty = new CommitResetAfterFilesProperty();

    private final RefDatabase tempDirectory;

    /**
     * Writes the message, or an empty string for null, in UTF-8 unless the system-encoding setting
     * is on and a system encoding is set; the caller must delete the returned file.
     */
    public static Path writeMessageFile(@Nullable String message, @NotNull RefDatabase tempDirectory)
        throws GitException {
        String encoding = null;
        if (useSystemEncodingProperty.getValue())
            encoding = LicenseSettings.systemEncoding;

        if (encoding == null)
            encoding = "UTF-8";

        try {
            Path file = tempDirectory.createTempFile("commit", null);
            try (Writer out = new OutputStreamWriter(Files.newOutputStream(file), encoding)) {
                out.write(message != null ? message : "");
            }

            return file;
        } catch (IOException e) {
            throw new GitException("Could not create temporary file in the directory '" + tempDirectory + "'.", e);
        }
    }

    /**
     * Returns early when the keep-file setting is on, leaving the file for inspection; a file that
     * is already gone is not an error.
     */
    public static void deleteMessageFile(Path file) throws GitException {
        if (keepFileProperty.getValue())
            return;

        try {
            Files.deleteIfExists(file);
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    @NotNull
    public static String toGitPath(@NotNull Path path) {
        // Converts to git's forward-slash form, so on Windows C:\tmp\msg becomes C:/tmp/msg.
        return FileUtil.toPathString(path).toString().replace(File.separatorChar, '/');
    }

    public CommitCommand(@NotNull GitCommandContext context, @NotNull RefDatabase tempDirectory) {
        super(context, tempDirectory);
        this.tempDirectory = tempDirectory;
    }

    public void amendWithMessage(@NotNull String message, @NotNull OutputMode output) throws GitException {
        PathList args = new PathList("commit");
        args.add("--allow-empty");
        args.add("--amend");

        Path file = writeMessageFile(message, tempDirectory);
        args.add("--file=" + toGitPath(file));

        // With --amend, -o and an empty pathspec after -- change only the message and keep already
        // staged changes out of the amended commit.
        args.add("-o");
        args.add("--");
        try {
            runCommand(args, output);
        } finally {
            deleteMessageFile(file);
        }
    }

    @SuppressWarnings("unchecked")
    public void commitFiles(List<File> files, String message, boolean amend, boolean signoff, boolean ignoreHooks,
                            @Nullable PersonIdent author, @NotNull OutputMode outputMode, Progress progress) throws GitException {
        // baseArgs holds the flags shared by every chunk; each run gets its own copy, and baseArgs
        // gains --amend after the first commit.
        PathList baseArgs = new PathList("commit");
        // An empty file list still produces a commit, because --allow-empty is added.
        if (files.isEmpty())
            baseArgs.add("--allow-empty");

        if (amend)
            baseArgs.add("--amend");

        if (signoff)
            baseArgs.add("--signoff");

        if (ignoreHooks)
            baseArgs.add("--no-verify");

        applyAuthor(author, baseArgs);

        Path msgFile = writeMessageFile(message, tempDirectory);
        baseArgs.add("--file=" + toGitPath(msgFile));

        // -o makes git commit only the listed paths and leave other staged changes alone.
        baseArgs.add("-o");
        try {
            // Without pathspec-file support, the paths go on the command line in chunks, and each
            // chunk runs as its own git process.
            if (!isPathspecFileSupported()) {
                List<File> resolvedFiles = resolvePaths(files);
                try {
                    boolean allowMultipleTransactions = false;
                    for (Iterator<List<File>> it = new DirectoryIterator(chunkPaths(resolvedFiles), progress); it.hasNext(); ) {
                        List<File> fileSublist = it.next();
                        PathList args = baseArgs.copy();
                        args.addAll(toRelativePaths(fileSublist));

                        runCommand(args, outputMode);
                        // later chunks are added to the first commit
                        if (!allowMultipleTransactions && !amend) {
                            // Set only once, so baseArgs gets a single --amend; when amend was
                            // requested it is there from the start.
                            allowMultipleTransactions = true;
                            baseArgs.add("--amend");
                        }
                    }

                    // Reached only after every chunk succeeded; an exception skips the reset.
                    resetIfNeeded(outputMode);
                } catch (GitException e) {
                    // When paths were given, the failure is wrapped with a partial-commit message;
                    // with no resolved paths the original exception is rethrown.
                    if (resolvedFiles.size() > 0) {
                        throw new GitException("One of multiple commits has failed, so only a part of all selected files have been committed. You may undo the commit or fix the problem and continue to commit the remaining files with having 'amend' option set.", e);
                    } else {
                        throw e;
                    }
                }
            } else {
                runPathspec(baseArgs, files, outputMode, progress);
                resetIfNeeded(outputMode);
            }
        } finally {
            deleteMessageFile(msgFile);
        }
    }

    public void commit(@Nullable String message, boolean amend, boolean enforceSimpleCommit, boolean allowEmpty,
                       boolean signoff, boolean ignoreHooks, @Nullable PersonIdent author, @NotNull OutputMode outputMode, Progress progress) throws GitException {
        // Deleting MERGE_HEAD makes git record an ordinary commit instead of completing a merge;
        // if the delete fails, the error is printed and no commit is attempted.
        if (enforceSimpleCommit) {
            Path gitDir = Repository2.getGitDir(this.getRepo().getWorkingTree(), GitClient.getHome());
            Path mh = gitDir.resolve("MERGE_HEAD");

            if (Files.isRegularFile(mh)) {
                if (!FileUtil.deleteFile(mh)) {
                    outputMode.onErrorLine("Could not delete file " + FileUtil.toPathString(mh) + ".");
                    throw new GitException("Could not enforce simple (not merge) commit.");
                }
            } else {
                LOG.warn("enforceSimpleCommit, but " + mh + " not found.");
            }
        }

        PathList args = new PathList("commit");
        args.add("--cleanup=whitespace");

        if (amend)
            args.add("--amend");

        if (allowEmpty)
            args.add("--allow-empty");

        if (signoff)
            args.add("--signoff");

        if (ignoreHooks)
            args.add("--no-verify");

        applyAuthor(author, args);

        Path msgFile = null;
        if (message != null) {
            msgFile = writeMessageFile(message, tempDirectory);
            args.add("--file=" + toGitPath(msgFile));
        } else {
            // A null message is accepted only for an amend, which keeps the existing message
            // through --no-edit.
            Assertions.assertTrue(amend);
            args.add("--no-edit");
        }

        try {
            runCommand(args, outputMode);
            // Reports completion as one step out of one.
            progress.update(1L, 1L);
        } finally {
            try {
                // The file is deleted directly here, so the keep-file setting does not apply to
                // this method's message file.
                if (msgFile != null)
                    Files.deleteIfExists(msgFile);
            } catch (IOException e) {
                throw new GitException(e);
            }
        }
    }

    /**
     * When commit.resetAfterFiles is true, a plain git reset makes the index match HEAD again.
     */
    private void resetIfNeeded(@NotNull OutputMode outputMode) throws GitException {
        if (resetAfterFilesProperty.getValue()) {
            PathList args = new PathList("reset");
            runCommand(args, outputMode);
        }
    }

    /**
     * Adds --author as 'Name <email> ' and --date from the ident; a null author adds nothing.
     */
    private static void applyAuthor(@Nullable PersonIdent author, @NotNull PathList args) throws GitException {
        if (author != null) {
            StringBuilder authorSb = new StringBuilder();
            authorSb.append(author.getName());
            authorSb.append(" <");
            authorSb.append(author.getEmail());
            authorSb.append("> ");

            args.add("--author='" + authorSb.toString() + "'");
            args.add("--date='" + Repository2.formatAuthorship(author) + "'");
        }
    }

}
