/*
 * Submodule handling levels, matching git's --ignore-submodules values.
 */
package norterex;

public enum IgnoreMode {
    NONE,
    DIRTY,
    ALL
}
