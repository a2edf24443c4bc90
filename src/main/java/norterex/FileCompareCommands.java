package norterex;

/**
 * The ids of the commands of the file compare window.
 */
public final class FileCompareCommands {
    public static final String OPTIONS = "fileCompare.options";

    private FileCompareCommands() {
    }
}
