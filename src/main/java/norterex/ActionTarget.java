package norterex;

/**
 * The place where actions on a repository show what they open or select, e.g. the window of the repository.
 */
public interface ActionTarget {
}
