package norterex;

/**
 * Held while the log of a repository is loaded; closing releases it.
 */
public interface LogLock extends AutoCloseable {
    @Override
    void close();
}
