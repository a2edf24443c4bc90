package norterex;

/**
 * The texts of the Copy command.
 */
public final class CopyTexts {
    public static final String COPY_LABEL = "Copy";

    private CopyTexts() {
    }
}
