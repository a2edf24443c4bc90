package norterex;

/**
 * The git setup the text components work with, as the settings give it.
 */
public interface GitHandle {
}
