package norterex;

/**
 * The ids of the commands of the file editor.
 */
public final class EditorCommands {
    public static final String SAVE = "editor.save";

    private EditorCommands() {
    }
}
