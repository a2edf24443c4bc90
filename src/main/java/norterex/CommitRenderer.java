package norterex;

/**
 * A column renderer of the commit rows of the log that can be switched off.
 */
public interface CommitRenderer {
    /**
     * False while the column is switched off.
     */
    boolean isEnabled();
}
