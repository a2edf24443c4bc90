package norterex;

/**
 * An action on a review item that a provider offers for the selected commits or refs.
 */
public interface ReviewAction {
}
