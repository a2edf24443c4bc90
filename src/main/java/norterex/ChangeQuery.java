package norterex;

/**
 * A changed model that a {@link MessageUpdaterBase} is asked whether it applies a message for.
 */
public interface ChangeQuery {
}
