/*
 * Builds a filter text field over a target control and reports filter changes to a listener.
 * createControl must run first, because it creates the filter object that refresh, getText,
 * isFiltering, setFilter, clear, getSelection and change notification all dereference. Each
 * notification passes the filter text, the model's enabled state as the filtering flag, and the
 * caller's user-action flag.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilterPanel {

  private final FilterRoot state;
  private final FilterChangeListener listener;
  private final FilterModel model;
  final CallbackExecutor host;
  /**
   * Holds the commands that the populator copies into the filter's sink.
   */
  private final List items;

  private FilterBase filter;

  /**
   * A null field yields false, so the predicate is never called with null.
   */
  public static boolean matches(@Nullable String field, @NotNull Predicate f) {
    return field != null && f.test(field);
  }

  /**
   * @param listener listener which is notified if filter has changed
   */
  public FilterPanel(@NotNull FilterChangeListener listener, @NotNull FilterModel model, @NotNull CallbackExecutor host) {
    state = FilterRoot.create();
    items = new ArrayList<>();
    this.listener = listener;
    this.model = model;
    this.host = host;
  }

  public void refresh() {
    fireChanged(false);
  }

  @Nullable
  public String getText() {
    return filter.getFilterText();
  }

  public boolean isFiltering() {
    return filter.isFiltering();
  }

  public void setFilter(@Nullable String text, @Nullable Boolean isRegexp) {
    filter.setFilter(text, isRegexp, true);
  }

  public Control createControl(@NotNull Composite parent, @NotNull Control widget) {
    // The field width is 200 scaled by the parent's scale factor. The pair carries the control to
    // return first and the filter field second.
    ApiPair pair = state.createFilterField("Filter", 200 * GcState.scaleOf(parent), parent);
    state.setTarget(widget);

    // The sink is cleared before it is refilled, so repeated population runs do not duplicate
    // commands.
    FilterPopulator populator = sink -> {
      sink.clear();
      for (Command command : (List<Command>) items) {
        sink.add(command);
      }
    };
    filter = new FilterControl(this, state, populator);
    filter.setField((FilterField) pair.second);
    filter.setModel(model);

    return (Control) pair.first;
  }

  public void clear(boolean isUserAction) {
    // Passes false as the last argument, where setFilter passes true, and then notifies explicitly
    // with the caller's flag.
    filter.setFilter(null, null, false);
    fireChanged(isUserAction);
  }

  public Command getSelection() {
    return filter.getSelectedCommand();
  }

  public Control getControl() {
    return state.getControl();
  }

  final void fireChanged(boolean isUserAction) {
    // The filtering flag comes from the model's enabled state, and the model is asserted to be
    // non-null.
    listener.onChange(filter.getFilterText(), Assertions.assertNotNull(filter.getModel()).isEnabled(), isUserAction);
  }

}
