package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Decides by the states of a working tree entry whether it is one of the entries searched for.
 */
interface ChangeMatcher {
	/** Whether an entry with the index status, the change and the entry type matches; null stands for "not known". */
	boolean doesMatch(@Nullable StatusCode status, @Nullable FileState changeType, @Nullable EntryType entryType);

	/** Whether unmodified entries end the search instead of letting it go on below them. */
	boolean isStrict();
}
