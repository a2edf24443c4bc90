/*
 * Callback interface for a reader walking ref records. begin takes the table header, skipBlock
 * reports a block, and both visit methods pass names as byte arrays with explicit lengths.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface RefRecordVisitor {

	void begin(@NotNull RefHeader refHeader);

	void end();

	void skipBlock(@NotNull byte[] indexKey, int offset, int blockPos, int indexPos);

	void visitRef(@NotNull byte[] refNameBytes, int refNameLength, @NotNull byte[] value,
			@Nullable byte[] peeledValue, int blockStart, int blockLength) throws IOException;

	void visitSymRef(@NotNull byte[] refNameBytes, int refNameLength, @NotNull byte[] target, int blockStart,
			int blockLength) throws IOException;
}
