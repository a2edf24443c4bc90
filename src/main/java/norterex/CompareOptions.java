package norterex;

/**
 * The limits of a compare: larger contents, like binary ones, are not compared as text.
 */
public interface CompareOptions {
    long getSizeLimit();
}
