/*
 * Merges a modified ref tree snapshot onto a base snapshot.
 */
package norterex;

public interface SnapshotMerger {
    RefTreeSnapshot merge(RefTreeSnapshot base, RefTreeSnapshot modified);
}
