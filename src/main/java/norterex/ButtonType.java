/*
 * Dialog button roles; ButtonBar makes the first AFFIRMATION button the shell's default.
 */
package norterex;

public enum ButtonType {
    AFFIRMATION, AFFIRMATION_DANGEROUS, CANCEL, OTHER
}
