/*
 * Contract for building a never-null list of draggable objects from a widget.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DraggableObjectFactory {
	@NotNull
	List createDraggableObjects(@NotNull Object sourceWidget, int intDetail);
}
