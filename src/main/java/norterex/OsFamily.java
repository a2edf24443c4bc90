/*
 * Platform families, with lowercase constant names.
 */
package norterex;

public enum OsFamily {
    windows, osx, linux, other
}
