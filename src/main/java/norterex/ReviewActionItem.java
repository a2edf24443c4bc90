package norterex;

/**
 * A review item of the log, such as the node of a pull request, that a provider registers for its view.
 */
public interface ReviewActionItem extends ReviewAction {
}
