package norterex;

/**
 * A window whose commands are bound to its keys.
 */
public interface CommandHost {
}
