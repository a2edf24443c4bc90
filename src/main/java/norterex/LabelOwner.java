package norterex;

/**
 * The view whose labels of file changes a filter or formatter works on.
 */
public interface LabelOwner {
}
