package norterex;

/**
 * The lines that one side of a diff view displays.
 */
public interface SideDisplayModel {
}
