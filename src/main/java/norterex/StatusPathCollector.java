/*
 * Converts porcelain status lines into ContextRefs in the caller's list; error lines and messages
 * are discarded.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StatusPathCollector implements OutputMode {
	final List paths;

	StatusPathCollector(DiffCommand diffCommand, List result) {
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
		// The first three characters are the two status letters and a space, so shorter lines
		// carry no path.
		if (line.length() < 3) return;
		String rest = line.substring(3).trim();
		int sep = rest.indexOf("->");
		// A rename line such as "R  a.txt -> b.txt" keeps only "b.txt", the new path.
		if (sep >= 0) {
			rest = rest.substring(sep + 2);
		}
		paths.add(ContextRef.fromPath(rest.trim()));
	}

	@Override
	public void onMessage(@NotNull String line) {
	}
}
