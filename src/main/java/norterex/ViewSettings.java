package norterex;

/**
 * The settings of a view that its loaders and actions read.
 */
public interface ViewSettings {
}
