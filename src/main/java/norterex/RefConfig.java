package norterex;

/**
 * Settings the ref lists of a repository model were loaded with.
 */
public interface RefConfig {
}
