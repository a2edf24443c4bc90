package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A ref read from a reftable that points to another ref.
 */
final class SymbolicRefEntry {
	@NotNull final String pointsTo;
	@NotNull final Path source;

	SymbolicRefEntry(@NotNull String pointsTo, @NotNull Path source) {
		this.pointsTo = pointsTo;
		this.source = source;
	}
}
