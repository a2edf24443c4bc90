package norterex;

/**
 * What a marker in the log graph stands for.
 */
enum MarkerKind {
    HEAD
}
