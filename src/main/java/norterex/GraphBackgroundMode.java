/*
 * Lists the background modes; DEFAULT is its only constant.
 */
package norterex;

public enum GraphBackgroundMode {
    DEFAULT
}
