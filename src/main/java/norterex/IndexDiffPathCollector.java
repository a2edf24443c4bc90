/*
 * Turns each line of diff-index --name-only output into a ContextRef and appends it to the
 * caller's list; the other output callbacks discard what they receive.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IndexDiffPathCollector implements OutputMode {
	final List paths;

	IndexDiffPathCollector(DiffCommand diffCommand, List result) {
		this.paths = result;
	}

	@Override
	public void showExecutedCommand(@Nullable Path repo, @NotNull List command) {
	}

	@Override
	public void onErrorLine(@NotNull String line) {
	}

	@Override
	public void onOutputLine(@NotNull String line) {
		paths.add(ContextRef.fromPath(line));
	}

	@Override
	public void onMessage(@NotNull String line) {
	}
}
