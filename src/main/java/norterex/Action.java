package norterex;

/**
 * An icon source of toolbar buttons and menu items.
 */
public interface Action extends Nameable {
}
