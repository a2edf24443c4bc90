package norterex;

/**
 * The button set a message dialog closes with.
 */
public enum DialogButtons {
    /**
     * A message dialog offers exactly one of these button sets.
     */
    OK, CLOSE
}
