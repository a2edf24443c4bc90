package norterex;

import java.nio.file.Path;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the working tree walk carries along: the Git LFS expectations found for untracked files, the scan pass
 * and the directory that is read with the filter that applies to it.
 */
final class ResolveState {
	@NotNull
	final Map<FilePath, LfsExpectation> lfsStates;
	@NotNull
	final ScanSession session;
	@Nullable
	Path directory;
	boolean unfiltered;
	boolean hasFilter;
	@Nullable
	PathFilter filter;

	ResolveState(@NotNull Map<FilePath, LfsExpectation> lfsStates, @NotNull ScanSession session) {
		this.lfsStates = lfsStates;
		this.session = session;
	}
}
