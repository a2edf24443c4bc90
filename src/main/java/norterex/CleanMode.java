/*
 * Selects which files a clean removes; CleanCommand maps each value to a git clean flag.
 */
package norterex;

public enum CleanMode {
    untracked,
    ignored,
    untrackedAndIgnored
}
