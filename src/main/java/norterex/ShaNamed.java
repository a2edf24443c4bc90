package norterex;

/**
 * An object that git names by its SHA, such as a commit of a bisect or the blob of a file.
 */
public interface ShaNamed {
    /** The SHA in hex. */
    String name();
}
