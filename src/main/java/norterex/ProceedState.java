/*
 * Three possible answers by name: proceed, save first, or cancel.
 */
package norterex;

public enum ProceedState {
    PROCEED, SAVE_FIRST, CANCEL
}
