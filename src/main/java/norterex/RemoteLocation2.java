package norterex;

/**
 * The location of a repository on a hosting site.
 */
public interface RemoteLocation2 {
}
