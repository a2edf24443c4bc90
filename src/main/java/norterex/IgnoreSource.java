/*
 * Origin of a rule set: global file, info file, or .gitignore.
 */
package norterex;

public enum IgnoreSource { GLOBAL, EXCLUDE, LOCAL; }
