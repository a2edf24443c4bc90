/*
 * Read modes; DEFAULT is the only constant declared here.
 */
package norterex;

public enum ReadMode {
    DEFAULT
}
