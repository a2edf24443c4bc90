package norterex;

/**
 * What a command is run on; each kind of command has its own kind of selection.
 */
public interface ActionSelection {
}
