/*
 * Specialises ToolsHandler so each tools item becomes a HistoryQueryOperation bound to the app
 * context and the frame's history view. Applying an item refreshes that operation.
 */
package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;

class ResultsAdapter extends ToolsHandler {
  final StandardFrame frame;
  final AppContext appContext;

  ResultsAdapter(StandardFrame frame, ToolsRunner runner, AppContext appContext) {
    super(runner);
    this.frame = frame;
    this.appContext = appContext;
  }

  @Override
  protected HistoryQueryOperation createItem(@NotNull ToolsItem item) {
    return HistoryQueryOperation.create(item, appContext, frame.historyView);
  }

  protected void disposeItem(@NotNull HistoryQueryOperation item) {
    item.refresh();
  }

  @Override
  protected void applyItem(@NotNull Command item) {
    // The cast throws ClassCastException for any Command that is not a HistoryQueryOperation.
    disposeItem((HistoryQueryOperation) item);
  }
}
