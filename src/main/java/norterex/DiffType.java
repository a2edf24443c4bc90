package norterex;

/**
 * How a path differs between two trees.
 */
public enum DiffType {
    /**
     * The order fixes ordinal() and compareTo, so reordering the constants changes both.
     */
    ADD, DELETE, MODIFY, RENAME, COPY
}
