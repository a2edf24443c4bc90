/*
 * Callback interface for raw table content. begin takes the header and end takes nothing;
 * visitBlock reports block type, position and index level, and visitFullRecord hands over fields
 * as byte arrays with separate lengths.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

interface RawBlockVisitor {

	void begin(@NotNull RefHeader header);

	void end();

	void visitBlock(@NotNull byte[] indexKey, int blockType, long blockPos, int indexPos,
			int indexLevel);

	void visitFullRecord(@NotNull byte[] key, int suffix, byte[] oldId, byte[] newId,
			@NotNull byte[] refname, int refLen, @NotNull byte[] email, int emailLen, long time,
			int tz, @NotNull byte[] message, int pos, long updateIndex, int messageLen,
			int tzOffset);
}
