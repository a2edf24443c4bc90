package norterex;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public interface GraphRenderer {
  public abstract int measure(GraphModel model, int col, int rowHeight, boolean hasFocus, GC gc, Display display, Event event);

  public abstract void paintRows(final List list, final GraphModel model, final Set selectedItems, final int left, final int top, final int right, final int bottom, final boolean focused, final boolean auxVisible, final PaintContext options, final GC gc, final Display display, final Event event);

  public abstract void clear();

  public abstract void decorate(@NotNull Linkable linkable, int n, @NotNull final LogEntry logEntry, @NotNull final BooleanFlag booleanFlag);

  public abstract void appendTooltip(@NotNull Linkable linkable, final StringBuilder sb);

  default void handleLink(@NotNull Linkable n, int limit, BooleanFlag navigatedFlag)
  {
  }
}
