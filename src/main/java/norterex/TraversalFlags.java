package norterex;

/**
 * The state of the index entries that are met after the working tree walk: they were not found on disk.
 */
final class TraversalFlags extends FileInfo {
	TraversalFlags() {
		super(FileKind.NONE, 0L, 0L, false);
	}
}
