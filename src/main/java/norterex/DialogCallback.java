package norterex;

/**
 * Told about a dialog or editor that a command opened for the user.
 */
public interface DialogCallback {
}
