/*
 * Status values a ChangeSet reports; ChangeSet.EMPTY carries NODATA.
 */
package norterex;

public enum CompareResult {
    NODATA,
    PENDING,
    SKIPPED_LIMIT,
    NONE,
    SLIGHT,
    HEAVY,
    SUBSET,
    SUPERSET,
    EQUALSET,
    CONFLICT,
    SHARED,
    IDENTITY,
    FIXUP,
    ERROR
}
