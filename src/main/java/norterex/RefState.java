package norterex;

/**
 * The state the registered entries of a repository are shown in; overridden per repository by a state override.
 */
public class RefState {
    public static final RefState EMPTY = new RefState();
}
