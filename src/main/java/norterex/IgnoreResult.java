/*
 * Outcome of the matched rule: plain rules ignore, negated ones un-ignore.
 */
package norterex;

public enum IgnoreResult { IGNORED, UNIGNORED; }
