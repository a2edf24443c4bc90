package norterex;

/**
 * What the bytes of a block of a commit node hold: text to decode, or binary data.
 */
public enum BlockType {
	TEXT, BINARY
}
