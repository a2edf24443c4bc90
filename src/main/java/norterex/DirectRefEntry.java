package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref read from a reftable that points to an object.
 */
final class DirectRefEntry {
	@NotNull final ObjectId objectId;
	@Nullable final ObjectId peeledId;
	@NotNull final Path source;

	DirectRefEntry(@NotNull ObjectId objectId, @Nullable ObjectId peeledId, @NotNull Path source) {
		this.objectId = objectId;
		this.peeledId = peeledId;
		this.source = source;
	}
}
