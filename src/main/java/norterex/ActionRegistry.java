package norterex;

/**
 * The registry of the application's actions that command targets hand out.
 */
public final class ActionRegistry {
}
