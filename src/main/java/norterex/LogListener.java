package norterex;

/**
 * Takes the log graph while a refresh builds it.
 */
public interface LogListener {
}
