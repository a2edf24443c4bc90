package norterex;

/**
 * The texts of the reset confirmation and of its task.
 */
public final class ResetMessages {
    private ResetMessages() {
    }

    public static String title() {
        return ResetTexts.getTitle();
    }

    public static String hardResetWarning() {
        return "A hard reset discards all local changes of the working tree and the index; you won't be able to restore them.";
    }

    public static String resetTaskName() {
        return "Resetting";
    }
}
