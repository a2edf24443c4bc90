package norterex;

/**
 * Told when the selection of a view changed.
 */
@FunctionalInterface
public interface SelectionListener {
	void selectionChanged();
}
