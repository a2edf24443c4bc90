/*
 * Four alignment values, BEGIN, CENTER, END and FILL, with no data or behaviour of their own.
 */
package norterex;

public enum Alignment {
    BEGIN, CENTER, END, FILL
}
