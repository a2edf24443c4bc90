package norterex;

/**
 * Further information that a diagnostic report or a notification can append to its text.
 */
public interface Details {
    void appendDetails(StringBuilder builder);
}
