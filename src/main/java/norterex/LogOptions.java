package norterex;

/**
 * How the log of a pending refresh is to be computed.
 */
public interface LogOptions {
}
