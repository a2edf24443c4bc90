package norterex;

/**
 * what a dialog is placed relative to.
 */
public interface DialogParent {
}
