package norterex;

/**
 * The panel that shows one side of a merge view.
 */
public interface SidePanel {
}
