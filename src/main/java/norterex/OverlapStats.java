/*
 * Holds two integer counts, and as a record both of them define its equality.
 */
package norterex;

public record OverlapStats(int processedCount, int changeCount) {
}
