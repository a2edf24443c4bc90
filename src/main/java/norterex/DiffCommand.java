/*
 * Answers questions about a repository's changes and produces diffs by building git argument lists
 * and running them through the process helpers inherited from RepoCommand. Clean checks turn exit
 * codes or collected path lists into booleans. Path queries feed each output line to a collector
 * that appends ContextRef objects to a caller-owned list. Diff methods either capture bytes
 * through runForOutput, which caps output size and accepts exit codes 0 and 1, or pass output to a
 * caller's handler through runWithStreams.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiffCommand extends RepoCommand {

	public DiffCommand(@NotNull GitCommandContext context) {
		super(context);
	}

	/**
	 * Returns true only when the working tree and index match HEAD, subject to the submodule
	 * flags, and, unless ignoreUntrackedFiles is set, when there are no untracked files.
	 */
	public boolean isClean(final boolean withSubmodules,
						   final boolean ignoreAllSubmodules,
						   final boolean ignoreUntrackedFiles) throws GitException {

		// Refreshing the index's stat data first stops files that were only touched, with
		// unchanged content, from showing up as changes in the diff below.
		createProcess(PathList.of("update-index", "--refresh")).run(OutputMode.STANDARD, 1);

		// hasDiff is true when there are no changes, so false here means changes were found.
		final boolean hasDiff = hasDiff(withSubmodules, ignoreAllSubmodules);
		// Only when debug logging is on and changes were found is the plain diff run as well; its
		// errors are ignored.
		if (LOG.isDebugEnabled() && !hasDiff) {
			printDiff(withSubmodules, ignoreAllSubmodules);
		}
		if (!hasDiff) return false;

		if (ignoreUntrackedFiles) return true;

		// Untracked files make the tree dirty, so an empty ls-files list is the last condition.
		return listUntrackedFiles().isEmpty();
	}

	/**
	 * With --cached, diff-index compares only the index with HEAD, so unstaged edits in the
	 * working tree do not count here.
	 */
	public boolean isIndexClean(@NotNull final IgnoreMode ignore) throws GitException {
		List<ContextRef> modifiedPaths = getModifiedPaths(true, ignore);
		return modifiedPaths.isEmpty();
	}

	/** Whether the index holds no changes against HEAD. */
	public boolean check(@NotNull final IgnoreMode ignore) throws GitException {
		return isIndexClean(ignore);
	}

	/**
	 * Without --cached, diff-index compares the working tree against HEAD, so unstaged edits also
	 * make this return false.
	 */
	public boolean isIndexCleanWith(final boolean ignoreUntrackedFiles,
									@NotNull final IgnoreMode ignore) throws GitException {
		List<ContextRef> modifiedPaths = getModifiedPaths(false, ignore);
		if (!modifiedPaths.isEmpty()) return false;

		if (ignoreUntrackedFiles) return true;

		return listUntrackedFiles().isEmpty();
	}

	/**
	 * Maps the mode onto isClean's flags: NONE passes no submodule option, DIRTY gives
	 * --ignore-submodules=dirty, and ALL gives --ignore-submodules=all.
	 */
	public boolean isCleanFor(final boolean ignoreUntrackedFiles,
							  @NotNull final IgnoreMode ignore) throws GitException {
		return isClean(ignore != IgnoreMode.NONE, ignore == IgnoreMode.ALL, ignoreUntrackedFiles);
	}

	/**
	 * --diff-filter=U limits the name list to unmerged paths, so any collected line means a
	 * conflict is still unresolved.
	 */
	public boolean hasUnmergedPaths() throws GitException {
		PathList params = new PathList("diff");
		params.add("--name-only");
		params.add("--diff-filter=U");

		List<ContextRef> result = new ArrayList<>();
		runCommand(params, new UnmergedPathCollector(this, result));
		return result.size() > 0;
	}

	/**
	 * Runs porcelain status, which can be stopped through the cancel token, and collects one path
	 * per status line; for a rename, the new path is the one kept.
	 */
	@NotNull
	public List getStatus(final boolean ignoreSubmodules,
						  final boolean ignoreUntrackedFiles, CancelToken cancelToken) throws GitException {
		PathList command = new PathList("status");
		if (ignoreSubmodules) {
			command.add("--ignore-submodules=all");
		}
		if (ignoreUntrackedFiles) {
			command.add("--untracked-files=no");
		}
		command.add("--porcelain");
		List<ContextRef> result = new ArrayList<>();
		createProcess(command).withCancelToken(cancelToken).run(new StatusPathCollector(this, result));
		return result;
	}

	/**
	 * Lists the paths reported by diff-index against HEAD, reading the index alone when
	 * addCachedArg is set and the working tree otherwise.
	 */
	public List getModifiedPaths(final boolean addCachedArg,
								 @NotNull final IgnoreMode ignore) throws GitException {
		PathList command = new PathList("diff-index");
		if (addCachedArg) {
			command.add("--cached");
		}
		// Before git 1.7.2 no --ignore-submodules option is passed, so the ignore mode has no
		// effect there.
		if (GitClient.isVersionAtLeast(getGitVersion(), "1.7.2")) {
			if (ignore == IgnoreMode.NONE) {
				command.add("--ignore-submodules=none");
			} else if (ignore == IgnoreMode.DIRTY) {
				command.add("--ignore-submodules=dirty");
			} else if (ignore == IgnoreMode.ALL) {
				command.add("--ignore-submodules=all");
			} else {
				throw new GitRuntimeException(String.valueOf(ignore));
			}
		}
		command.add("--name-only");
		command.add("HEAD");
		command.add("--");

		List<ContextRef> refs = new ArrayList<>();
		this.runCommand(command, new IndexDiffPathCollector(this, refs));

		// At most the first ten paths are logged; with 25 paths the message shows the count, then
		// ten entries followed by "...".
		LOG.debug(refs.size() + " modified paths: " + (refs.size() < 10 ? refs.toString() : (refs.subList(0, 10).toString() + "...")));

		return refs;
	}

	/**
	 * Returns the patch bytes for one commit: against baseCommitId when one is given, otherwise
	 * the commit's own changes from show.
	 */
	public byte[] getDiffBytes(@NotNull final ObjectId commit, @Nullable final ObjectId baseCommitId,
			   @Nullable final List contextRefs, final int maxLength,
			   @Nullable Integer contextLines) throws GitException {

		PathList command;
		if (baseCommitId != null) {
			command = new PathList("diff");
			command.add(baseCommitId.name());
		} else {
			// An empty --format removes the commit header, so show prints only the patch.
			command = new PathList("show");
			command.add("--format=");
		}
		if (contextLines != null) {
			command.add("--unified=" + contextLines.toString());
		}
		command.add(commit.name());
		// Paths after "--" restrict the diff to those files; with a null list the whole commit is
		// diffed.
		if (contextRefs != null) {
			command.add("--");
			for (ContextRef contextRef : (List<ContextRef>) contextRefs) {
				command.add(contextRef.getPath());
			}
		}

		return runForOutput(maxLength, command);
	}

	/**
	 * Streams a NUL-terminated diff from left to right that has both raw and patch sections and no
	 * context lines into the handler; it returns true or throws.
	 */
	public boolean streamDiff(@NotNull final ObjectId right,
			   @NotNull final ObjectId left,
			   @NotNull final OutputStreamHandler streamHandler) throws GitException {

		PathList args = new PathList("diff");
		// Config overrides must come before the subcommand, so -c is put in front of "diff";
		// turning quotepath off keeps non-ASCII path names unescaped.
		args.prependAll("-c", "core.quotepath=false");
		args.add(left.name());
		args.add(right.name());
		args.add("--unified=0");
		args.add("--no-prefix");
		args.add("--patch");
		args.add("-z");
		args.add("--raw");
		args.add("--no-relative");
		args.add("--no-color");
		args.add("--no-ext-diff");
		args.add("--submodule=short");
		args.add("--no-textconv");

		return runWithStreams(args, streamHandler);
	}

	/**
	 * Like streamDiff but without --patch, so only the raw change records are streamed.
	 */
	public boolean streamRawDiff(@NotNull final ObjectId right,
			   @NotNull final ObjectId left,
			   @NotNull final OutputStreamHandler streamHandler) throws GitException {

		PathList args = new PathList("diff");
		args.prependAll("-c", "core.quotepath=false");
		args.add(left.name());
		args.add(right.name());
		args.add("--no-prefix");
		args.add("-z");
		args.add("--raw");
		args.add("--no-relative");
		args.add("--no-color");

		return runWithStreams(args, streamHandler);
	}

	/**
	 * Diffs the working tree against the index for the given files.
	 */
	public byte[] getDiffForPaths(final List files, final int maxLength,
								  @Nullable Integer contextLines) throws GitException {
		PathList command = new PathList("diff");
		if (contextLines != null) {
			command.add("--unified=" + contextLines.toString());
		}
		command.add("--");
		for (ContextRef file : (List<ContextRef>)files) {
			command.add(file.getPath());
		}
		return runForOutput(maxLength, command);
	}

	/**
	 * Diffing the platform's null device against the file with --no-index shows every line of the
	 * file as added.
	 */
	public byte[] getDiffForNewFile(final ContextRef refPath, final int maxLength) throws GitException {
		final PathList params = new PathList("diff");
		params.add("--no-index");
		if (OsUtil.isWindows()) {
			params.add("NUL");
		} else {
			params.add("/dev/null");
		}
		params.add(refPath.getPath());
		return runForOutput(maxLength, params);
	}

	/**
	 * --cached diffs the index against HEAD for the given files.
	 */
	public byte[] getCachedDiffForPaths(final List files, final int maxLength,
										@Nullable Integer contextLines) throws GitException {
		PathList command = new PathList("diff");
		if (contextLines != null) {
			command.add("--unified=" + contextLines.toString());
		}
		command.add("--cached");
		command.add("--");
		for (ContextRef file : (List<ContextRef>)files) {
			command.add(file.getPath());
		}
		return runForOutput(maxLength, command);
	}

	/**
	 * Collects stdout into memory, capping both stdout and stderr at maxLength bytes, and turns
	 * any overflow into OutputLimitException so cut-off output is never returned.
	 */
	@NotNull
	private byte[] runForOutput(final int maxLength, final PathList params) throws GitException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		LimitedOutputStream stdOut = new LimitedOutputStream(output, maxLength);
		LimitedOutputStream stdErr = new LimitedOutputStream(new ByteArrayOutputStream(), maxLength);
		// Both limited streams serve as the process's cancel token, so either one passing its
		// limit reports cancellation.
		CombinedCancelToken tee = new CombinedCancelToken(stdOut, stdErr);

		int status;
		try {
			status = createProcess(params).withCancelToken(tee).runWithProcessIo(
				new ProcessStreams(this, stdOut, stdErr),
				Charsets.DEFAULT);
		} catch (GitException ex) {
			// A failure after an overflow is reported as the limit being hit, with the original
			// exception kept as the cause.
			if (stdOut.isCancelled() || stdErr.isCancelled()) {
				throw new OutputLimitException(ex);
			}
			throw ex;
		}

		// Overflow can happen even when the process ends normally, so it is checked again here.
		if (stdOut.isCancelled() || stdErr.isCancelled()) {
			throw new OutputLimitException();
		}

		// Exit code 1 is accepted because diff uses it to mean that differences were found, as
		// --no-index does; negative codes and codes of 2 or more count as failure.
		if (status < 0 || status >= 2) {
			throw new GitCommandFailedException("diff failed", new String(output.toByteArray(), StandardCharsets.UTF_8));
		}

		byte[] bytes = output.toByteArray();
		return bytes;
	}

	/**
	 * Runs the command with empty stdin and sends stdout to the handler, keeping stderr so a
	 * failure message can carry it.
	 */
	private boolean runWithStreams(final PathList args, final OutputStreamHandler handler) throws GitException {
		ByteArrayOutputStream errStream = new ByteArrayOutputStream();

		int status = createProcess(args).runWithInput(
			new ByteArrayInputStream(new byte[0]), handler, errStream, Charsets.DEFAULT);

		if (status < 0 || status >= 2) {
			throw new GitCommandFailedException("diff failed", new String(errStream.toByteArray(),
					StandardCharsets.UTF_8));
		}

		return true;
	}

	// Returns true when "git diff --exit-code" reports no changes (exit code 0).
	private boolean hasDiff(final boolean checkSubmodules,
							final boolean ignoreAllSubmodules) throws GitException {
		PathList command = new PathList("diff");
		// The submodule option is only added when checkSubmodules is set and git is 1.7.2 or
		// newer.
		if (checkSubmodules) {
			if (GitClient.isVersionAtLeast(getGitVersion(), "1.7.2")) {
				if (ignoreAllSubmodules) {
					command.add("--ignore-submodules=all");
				} else {
					command.add("--ignore-submodules=dirty");
				}
			}
		}
		command.add("--no-ext-diff");
		command.add("--quiet");
		command.add("--exit-code");
		// --quiet hides output and --exit-code makes git exit with 1 when there are changes, so
		// only 0 means clean.
		return createProcess(command).run(OutputMode.QUIET, 1) == 0;
	}

	private void printDiff(final boolean checkSubmodules,
						   final boolean ignoreAllSubmodules) throws GitException {
		PathList command = new PathList("diff");
		if (checkSubmodules) {
			if (GitClient.isVersionAtLeast(getGitVersion(), "1.7.2")) {
				if (ignoreAllSubmodules) {
					command.add("--ignore-submodules=all");
				} else {
					command.add("--ignore-submodules=dirty");
				}
			}
		}
		command.add("--no-ext-diff");
		createProcess(command).run(IgnoreOption.ignoringErrors(OutputMode.QUIET));
	}

	/**
	 * --others with --exclude-standard lists untracked files, leaving out those matched by the
	 * standard ignore rules.
	 */
	private List listUntrackedFiles() throws GitException {
		PathList command = new PathList("ls-files");
		command.add("--others");
		command.add("--exclude-standard");

		List<ContextRef> refs = new ArrayList<>();
		runCommand(command, new LsFilesPathCollector(this, refs));
		return refs;
	}

}
