package norterex;

/**
 * A dialog that blocks its window until the user closes it.
 */
public interface ModalDialog {
    /** Shows the dialog and returns the code of the button that closed it. */
    int open();
}
