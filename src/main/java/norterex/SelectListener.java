package norterex;

/**
 * Gets the index of the option the user chose, -1 if he cancelled.
 */
@FunctionalInterface
public interface SelectListener {
    void selected(int index);
}
