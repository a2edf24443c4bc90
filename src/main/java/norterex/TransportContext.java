package norterex;

/**
 * The Git operation on whose behalf a transport asks for credentials.
 */
public interface TransportContext {
}
