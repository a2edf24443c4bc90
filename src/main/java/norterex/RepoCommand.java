/*
 * Base for commands that run Git in one repository's directory. It keeps the GitCommandContext,
 * hands its props to GitOperation and exposes runners bound to the repository path. Helpers turn
 * absolute paths into repository-relative strings, feed newline-separated paths over stdin, and
 * split long path lists into chunks whose summed length stays under maxCommandLineLength.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepoCommand extends GitOperation {
	private static final int maxCommandLineLength = LicenseSettings
			.getInt("debug.core.maxCommandLineLength", 0, Integer.MAX_VALUE, 32000);
	@NotNull private final GitCommandContext context;

	protected RepoCommand(@NotNull GitCommandContext ctx) {
		super(ctx.getProps());
		context = ctx;
	}

	protected final RepoRef getRepo() {
		return context.getRepo();
	}

	protected final ObjectIdFactory getConfig() {
		return context.getConfig();
	}

	@NotNull
	protected final GitCommandContext getContext() {
		return context;
	}

	protected final void runCommand(@NotNull PathList args, @NotNull OutputMode mode) throws GitException {
		this.execute(this.context.getRepo().getPath(), args, mode);
	}

	protected final void runCommand(@NotNull PathList args, @NotNull OutputMode mode, @Nullable ProgressParser parser)
			throws GitException {
		this.execute(this.context.getRepo().getPath(), args, mode, parser);
	}

	protected final GitCommandRunner createRunner(@NotNull PathList args) {
		return this.createRunner(this.context.getRepo().getPath(), args);
	}

	/**
	 * Same as createRunner(args).
	 */
	protected final GitCommandRunner createProcess(@NotNull PathList args) {
		return createRunner(args);
	}

	protected final List toRelativePaths(List paths) {
		List result = new ArrayList();
		Iterator iterator = paths.iterator();

		while (iterator.hasNext()) {
			Path path = (Path) iterator.next();
			result.add(toRelativePath(path));
		}

		return result;
	}

	/**
	 * Compares path strings by prefix: repository "/r/p" and path "/r/p/src/a" give "/src/a", then
	 * "src/a" once the separator is stripped; a path outside the repository is returned whole with
	 * a warning.
	 */
	protected final String toRelativePath(Path path) {
		String repoPath = NioFiles.toPathString(this.context.getRepo().getPath());
		String path1 = NioFiles.toPathString(path);
		if (!path1.startsWith(repoPath)) {
			LOG.warn("Path \'" + path1 + "\' is not contained in repository.");
			return path1;
		} else {
			String result = path1.substring(repoPath.length());
			if (result.startsWith(File.separator)) {
				result = result.substring(1);
			}

			return result;
		}
	}

	protected final Path resolvePath(ContextRef path) throws PathResolutionException {
		return this.context.getRepo().resolve(path);
	}

	protected final List resolvePaths(List paths) throws PathResolutionException {
		return ContextPaths.resolve(paths, this.context.getRepo());
	}

	/**
	 * Paths are joined with "\n" and no trailing newline, e.g. "a" and "b" send "a\nb"; any
	 * nonzero exit throws with the trimmed stderr text as the message.
	 */
	protected void runWithStdin(PathList args, List paths, @NotNull OutputMode mode) throws GitException {
		LOG.debug("Using --stdin containing following: " + paths);
		args.add("--stdin");
		StringBuilder stdinBuilder = new StringBuilder();
		Iterator iter = paths.iterator();

		while (iter.hasNext()) {
			ContextRef path = (ContextRef) iter.next();
			stdinBuilder.append(path.getPath());
			if (iter.hasNext()) {
				stdinBuilder.append("\n");
			}
		}

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		ByteArrayOutputStream error = new ByteArrayOutputStream();
		ByteArrayInputStream input = new ByteArrayInputStream(stdinBuilder.toString().getBytes(StandardCharsets.UTF_8));
		// Output and error are captured in memory, so the error text is available for the
		// exception below.
		StdinStreams io = new StdinStreams(this, output, error, input);
		if (this.createRunner(args).execute(io, mode) != 0) {
			throw new GitException(error.toString(StandardCharsets.UTF_8).trim());
		}
	}

	// Splits the paths into chunks that fit into the command line length limit; empties the given list.
	protected final List chunkPaths(List paths) {
		List chunked = new ArrayList();

		List chunk;
		// Stops at the first empty chunk, which takeChunk returns only once the list is exhausted.
		for (chunk = this.takeChunk(paths); chunk.size() > 0; chunk = this.takeChunk(paths)) {
			chunked.add(new ArrayList(chunk));
		}

		if (chunked.isEmpty()) {
			return chunked;
		} else {
			if (((List) chunked.getLast()).isEmpty()) {
				chunked.removeLast();
			}

			// The final chunk must hold at least one path.
			Assertions.assertTrue(((List) chunked.getLast()).size() > 0);
			return chunked;
		}
	}

	// Removes paths from the front of the list until the length limit is reached; always takes at least one.
	private List takeChunk(List paths) {
		// Each path costs its length plus 1; with the default limit, paths of 15000 chars reach
		// 15001, 30002, then 45003, so the first two form one chunk and the third starts the next.
		List result = new ArrayList();
		int length = 0;

		while (paths.size() > 0) {
			// Elements must be Path objects; anything else fails this cast.
			Path path = (Path) paths.getFirst();
			length += NioFiles.toPathString(path).length() + 1;
			// Without the size check, a single path over the limit would give an empty chunk,
			// ending chunkPaths with that path never run.
			if (length > maxCommandLineLength && result.size() > 0) {
				return result;
			}

			paths.removeFirst();
			result.add(path);
		}

		return result;
	}
}
