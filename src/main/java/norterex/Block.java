package norterex;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A piece of raw content of a commit node, with the charset to decode it and the node and source it belongs to.
 */
public final class Block {
	private byte[] data;
	@NotNull
	private final BlockType type;
	private final GraphScope context;
	@Nullable
	private final Charset charset;
	@Nullable
	private final Charset fallbackCharset;
	@Nullable
	private BlameOrigin source;
	private CommitNode owner;
	@Nullable
	private Block origin;
	@Nullable
	private Block previous;
	@Nullable
	private Block next;
	@Nullable
	private BlameOrigin originSource;
	private boolean boundary;

	public Block(byte[] data, @NotNull BlockType type, GraphScope context, @Nullable Charset charset, @Nullable Charset fallbackCharset) {
		this.data = data;
		this.type = type;
		this.context = context;
		this.charset = charset;
		this.fallbackCharset = fallbackCharset;
	}

	/**
	 * Both this method and link set the owner, so whichever runs last decides it.
	 */
	public void setSource(@Nullable BlameOrigin source, @NotNull CommitNode owner) {
		this.source = source;
		this.owner = owner;
	}

	public void link(@NotNull Block origin, @NotNull CommitNode owner, @Nullable Block previous, @Nullable Block next, @Nullable BlameOrigin originSource, boolean boundary) {
		this.origin = origin;
		this.owner = owner;
		this.previous = previous;
		this.next = next;
		this.originSource = originSource;
		this.boundary = boundary;
	}

	/**
	 * The text of the block, decoded with its own charset, else the context's, else the given one.
	 */
	@NotNull
	public String encode(@NotNull Charset defaultCharset) {
		// close() clears data, so a closed block fails here instead of decoding null.
		if (data == null) {
			throw new IllegalStateException("Block is closed");
		}
		// Binary blocks are never decoded; only their size is shown, e.g. "Binary data (12
		// bytes)".
		if (type == BlockType.BINARY) {
			return "Binary data (" + data.length + " bytes)";
		}
		Charset used = charset != null ? charset : fallbackCharset != null ? fallbackCharset : defaultCharset;
		return new String(data, used);
	}

	/**
	 * Clears only the content and the neighbour links; origin, owner and both sources stay set.
	 */
	public void close() {
		data = null;
		previous = null;
		next = null;
	}
}
