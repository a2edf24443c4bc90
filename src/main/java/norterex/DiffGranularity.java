package norterex;

/**
 * How finely a compare view marks changes: whole lines only, or also the differing characters inside changed lines.
 */
public enum DiffGranularity {
    NONE,
    CHARACTERS
}
