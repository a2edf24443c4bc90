package norterex;

/**
 * How the rows of a table are sorted; NONE keeps them in the order they are given.
 */
enum SortOrder {
    NONE
}
