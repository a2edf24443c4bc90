package norterex;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

/**
 * Pairs a parsed state with its file hash; the hash is only compared for equality.
 */
class CacheEntry
{
	/**
	 * Parsed state of this file.
	 */
	public final ConfigValues state;

	/**
	 * Hash of the file metadata to determine if reload is necessary.
	 */
	public final BigInteger timestamp;

	public CacheEntry(@NotNull ConfigValues state, @NotNull BigInteger timestamp)
	{
		this.state = state;
		this.timestamp = timestamp;
	}
}
