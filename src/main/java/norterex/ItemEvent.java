package norterex;

/**
 * An item whose change an {@link ItemHandler} is told of.
 */
public interface ItemEvent {
}
