/*
 * CommitComparator calls this on each id before storing it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

interface HeadAssertion {
    void assertKnown(@NotNull ObjectId id);
}
