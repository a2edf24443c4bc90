package norterex;

/**
 * A thing the log can start from or be limited to: a ref, a remote, a stash or a category of refs.
 */
public interface Anchor {
    String getUri();

    default String getName() {
        return getKey();
    }

    default String getKey() {
        return getName();
    }
}
