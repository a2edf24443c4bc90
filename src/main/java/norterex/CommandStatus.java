package norterex;

/**
 * The outcome of a command, or the kind of a dialog's message, shown by its icon.
 */
public enum CommandStatus {
    SUCCEEDED, INFORMATION, QUESTION, WARNING, FAILED
}
