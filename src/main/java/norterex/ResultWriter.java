package norterex;

/**
 * Stores what an authentication has obtained, e.g. a new token, once it is known to be valid.
 */
public interface ResultWriter {
    void flush();
}
