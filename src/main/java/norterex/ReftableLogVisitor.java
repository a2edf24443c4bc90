/*
 * Receives, by update index, the reftable files of a log and each ref log entry read, with the
 * file that entry came from.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReftableLogVisitor {
	void visitFile(long updateIndex, @NotNull String name, @NotNull Path path);

	void visitRefValue(long updateIndex, @NotNull String refName, @Nullable ObjectId objectId,
			@Nullable ObjectId peeledValue, @NotNull String userName, @NotNull String emailString, long seconds,
			int tzOffset, @NotNull String message, @NotNull Path file);
}
