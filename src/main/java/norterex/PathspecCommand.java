/*
 * Runs a Git command over a list of paths, choosing one of three ways to pass them. If pathspec
 * files are unavailable (Git below 2.26 or the debug flag off), the resolved paths are split into
 * chunks and the command runs once per chunk. If forced, or if isTooLong estimates the line too
 * long, the paths go NUL-separated to --pathspec-from-file through stdin or a temporary file.
 * Otherwise they are appended after "--" in a single run. Three properties control forcing, stdin
 * versus file, and keeping the file.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PathspecCommand extends RepoCommand {
	/**
	 * Read once when the class loads; default true.
	 */
	private static final boolean pathspecFileEnabled = LicenseSettings
			.getBoolean("debug.core.pathspecFile.enabled", true);
	private static final com.miratra.q.core.prop.BooleanProp stdinProp = new PathspecStdinProp();
	private static final com.miratra.q.core.prop.BooleanProp keepProp = new PathspecKeepProp();
	private static final com.miratra.q.core.prop.BooleanProp forceProp = new PathspecForceProp();
	/**
	 * Used here only to create the temporary pathspec file.
	 */
	@NotNull
	private final RefDatabase tempFiles;

	protected PathspecCommand(@NotNull GitCommandContext ctx, @NotNull RefDatabase refs) {
		super(ctx);
		this.tempFiles = refs;
	}

	@NotNull
	protected RefDatabase getTempFiles() {
		return tempFiles;
	}

	protected final boolean isPathspecFileSupported() throws CancelledException, VersionException {
		return GitClient.isVersionAtLeast(this.getDirectory(), "2.26") && pathspecFileEnabled;
	}

	protected final void runPathspec(@NotNull PathList args, @NotNull List paths, @NotNull OutputMode out,
			Progress progress, int... validExitCodes) throws GitException {
		if (!this.isPathspecFileSupported()) {
			this.runInBatches(args, this.resolvePaths(paths), out, progress, validExitCodes);
		} else if (forceProp.isEnabled() || isTooLong(this.getRepo().getPath(), paths)) {
			// pass the paths NUL-separated via stdin or a temporary file instead of the command line
			LOG.debug("Using --pathspec-from-file containing following: " + paths);
			// Stays null in stdin mode, so the finally block then has nothing to delete.
			Path pathspecTmpFile = null;

			try {
				// h also builds the exception thrown for a rejected exit code.
				MergeOutputHandler h = new MergeOutputHandler(out, null);
				OutputMode o = IgnoreOption.wrap(h);
				// Each path's getPath() in UTF-8 followed by a NUL byte, e.g. "a" and "b/c" give
				// a\0b/c\0.
				byte[] bytes = toNulSeparatedBytes(paths);
				OutputProcessIO io;
				if (stdinProp.isEnabled()) {
					io = new PathspecStdinInput(this, o, new ByteArrayInputStream(bytes));
					// "-" makes Git read the pathspecs from the process's stdin.
					args.add("--pathspec-from-file=-");
				} else {
					io = new OutputProcessIO(out);
					pathspecTmpFile = this.tempFiles.createTempFile("pathspec", ".nul");
					Files.write(pathspecTmpFile, bytes);
					args.add("--pathspec-from-file=" + pathspecTmpFile.toString());
				}

				// Added in both modes so Git splits the input on NUL, matching
				// toNulSeparatedBytes.
				args.add("--pathspec-file-nul");
				int exitCode = this.createRunner(args).execute(io, o);
				// Exit code 0 always passes; any other must be in validExitCodes, which
				// binarySearch requires sorted ascending, e.g. {1, 128}.
				if (exitCode != 0 && Arrays.binarySearch(validExitCodes, exitCode) < 0) {
					throw h.createException(args.getRoot(), exitCode);
				}
			} catch (IOException e) {
				throw new GitException(e);
			} finally {
				// The file is removed unless the keep property is on; a failed delete is ignored
				// so it cannot replace the command's own result or exception.
				if (pathspecTmpFile != null && !keepProp.isEnabled()) {
					try {
						Streams.deleteFile(pathspecTmpFile);
					} catch (IOException e) {
					}
				}

			}
		} else {
			this.runWithPaths(args, this.resolvePaths(paths), out, validExitCodes);
		}
	}

	private void runInBatches(@NotNull PathList args, @NotNull List paths, @NotNull OutputMode out, Progress progress,
			int... validExitCodes) throws GitException {
		// chunkPaths empties the list it gets, so a copy is passed.
		for (Iterator chunks = new DirectoryIterator(this.chunkPaths(new ArrayList(paths)), progress); chunks
				.hasNext();) {
			List resolvedChunk = (List) chunks.next();
			// Each chunk gets a fresh copy of args, so "--" and the previous chunk's paths are not
			// carried into the next run.
			this.runWithPaths(args.copy(), resolvedChunk, out, validExitCodes);
		}
	}

	private void runWithPaths(@NotNull PathList args, @Nullable List paths, @NotNull OutputMode out,
			int... validExitCodes) throws GitException {
		if (paths != null) {
			// "--" stops Git from reading a path that starts with "-" as an option.
			args.add("--");
			// toRelativePaths casts each element to Path, so only resolved paths may reach here.
			args.addAll(this.toRelativePaths(paths));
		}

		MergeOutputHandler out2 = new MergeOutputHandler(out, null);
		this.createRunner(args).runWithHandler(out2, validExitCodes);
	}

	private static byte[] toNulSeparatedBytes(@NotNull List paths) throws GitException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Iterator iterator = paths.iterator();

			while (iterator.hasNext()) {
				ContextRef path = (ContextRef) iterator.next();
				baos.write(path.getPath().getBytes(StandardCharsets.UTF_8));
				// The NUL terminates every path, including the last.
				baos.write(0);
			}

			return baos.toByteArray();
		} catch (IOException e) {
			throw new GitException(e.getMessage(), e);
		}
	}

	// estimates whether the paths, passed as absolute arguments, would exceed the command line limit
	private static boolean isTooLong(@NotNull Path dir, @NotNull List paths) {
		// Per-path cost is the absolute repository directory length plus 2 plus the path's native
		// length; e.g. a 10-character directory and a 20-character path add 32, and the 32000
		// limit is checked after each path so the loop stops early.
		int maxArgLength = dir.toAbsolutePath().toString().length() + 1 + 1;
		int length = 0;

		for (Iterator iterator = paths.iterator(); iterator.hasNext();) {
			ContextRef path = (ContextRef) iterator.next();
			length += maxArgLength + path.getNativePath().length();
			if (length > 32000) {
				return true;
			}
		}

		return false;
	}
}
