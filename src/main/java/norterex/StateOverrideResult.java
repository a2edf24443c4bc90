package norterex;

/**
 * A result that overrides the state the entries of a repository are shown in.
 */
public interface StateOverrideResult {
}
