package norterex;

/**
 * Common handlers for the result of a dialog.
 */
public final class DialogHandlers {
    /** For a dialog that only informs: nothing follows whatever button closed it. */
    public static final BackgroundTask NONE = new BackgroundTask() {
    };

    /**
     * Holds only shared handler constants, so it has no instances.
     */
    private DialogHandlers() {
    }
}
