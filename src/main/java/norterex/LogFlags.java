package norterex;

/**
 * Special handling a log request asks for; {@link #NONE} for a plain log.
 */
public enum LogFlags {
    NONE
}
