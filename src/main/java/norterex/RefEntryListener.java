/*
 * Receives ref entries one at a time: a direct ref with an optional peeled id, or a symbolic ref
 * with its target, each with its source path.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefEntryListener {
	public void putRef(@NotNull String ref, @NotNull ObjectId objectId,
			@Nullable ObjectId peeledId, @NotNull Path source) throws IOException;
	public void putSymRef(@NotNull String ref, @NotNull String pointsTo, @NotNull Path source) throws IOException;
}
