package norterex;

/**
 * The value of an entry on one side of a change, e.g. the commit a submodule points to.
 */
interface ValueHolder {
}
