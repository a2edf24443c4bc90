/*
 * Lists three kinds of window as lower-case constants.
 */
package norterex;

public enum WindowType {
    standard, log, wt
}
