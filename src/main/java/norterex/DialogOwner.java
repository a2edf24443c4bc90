package norterex;

/**
 * The window part that a dialog is opened for.
 */
public interface DialogOwner {
}
