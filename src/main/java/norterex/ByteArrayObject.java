/*
 * Git object whose entire content is held in memory as the byte array given to the constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ByteArrayObject extends GitObject {
	private final byte[] data;

	public ByteArrayObject(@NotNull ObjectId id, @NotNull GitObjectType type, byte[] data) {
		super(id, type);
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
