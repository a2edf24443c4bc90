/*
 * Draws an SWT tab strip itself. Every paint lays the tabs out again through computeBounds, which
 * sets each tab's x and width and sets the width to zero for tabs that no longer fit. A trailing
 * overflow item appears only in that case. A placeholder item stands in when there are no tabs,
 * and it also marks that nothing is selected. A left click selects a tab or opens the overflow
 * menu. A middle click hands the tab's data to the folder consumer. The context-menu event is
 * forwarded to the registered listeners.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of tabs drawn on a canvas; tabs that don't fit are reachable from an overflow item.
 */
public final class TabBar extends Canvas {
  final List<TabItem> items = new ArrayList<>();
  /**
   * Never in items. Selecting null, or an item that is not in the list, selects it, and
   * getSelectedItem reports it as null.
   */
  final TabItem emptyItem;
  final TabItem overflowItem;
  final int textPadding = 4;
  final int itemTop = 0;
  int itemHeight;
  TabItem selectedItem;
  /**
   * Set on dispose, so selection changes during teardown no longer reach the change listener.
   */
  boolean suppressEvents;

  private final List<MenuDetectListener> menuListeners = new ArrayList<>();
  @Nullable
  private Runnable changeListener;
  @Nullable
  private Consumer folderConsumer;

  public TabBar(@NotNull String name, @NotNull Composite parent) {
    super(parent, SWT.DOUBLE_BUFFERED);
    setData("name", name);
    emptyItem = new TabItem(this, "", null);
    overflowItem = new TabItem(this, "\u00bb", null);
    selectedItem = emptyItem;

    GC gc = new GC(this);
    try {
      // The height of one line of the font plus padding above and below. Example: a font height of
      // 15 with padding 4 gives 23.
      itemHeight = gc.getFontMetrics().getHeight() + 2 * textPadding;
    } finally {
      gc.dispose();
    }

    addListener(SWT.Paint, this::paint);
    addListener(SWT.Resize, event -> redraw());
    addListener(SWT.MouseDown, this::mouseDown);
    addListener(SWT.MenuDetect, this::menuDetect);
    addListener(SWT.Dispose, event -> suppressEvents = true);
  }

  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    int width = wHint;
    if (width == SWT.DEFAULT) {
      GC gc = new GC(this);
      try {
        width = 0;
        for (TabItem item : items) {
          width += gc.stringExtent(item.toString()).x + 2 * textPadding;
        }
      } finally {
        gc.dispose();
      }
    }
    return new Point(Math.max(width, 2 * textPadding), hHint != SWT.DEFAULT ? hHint : itemHeight + 1);
  }

  public void setChangeListener(@Nullable Runnable changeListener) {
    this.changeListener = changeListener;
  }

  public void setFolderConsumer(@Nullable Consumer folderConsumer) {
    this.folderConsumer = folderConsumer;
  }

  public void addMenuDetectListener(@NotNull MenuDetectListener listener) {
    menuListeners.add(listener);
  }

  public @NotNull List<TabItem> getItems() {
    return new ArrayList<>(items);
  }

  public int getItemCount() {
    return items.size();
  }

  public @Nullable Object getSelectedItem() {
    return selectedItem == emptyItem ? null : selectedItem.data;
  }

  public @NotNull TabItem insertItem(int index, String text, Object data) {
    TabItem item = new TabItem(this, text, data);
    // The index is clamped to 0..size, so an index out of range inserts at either end instead of
    // throwing.
    items.add(Math.max(0, Math.min(index, items.size())), item);
    layout(true, true);
    redraw();
    return item;
  }

  public void selectItem(@Nullable TabItem item) {
    select(item);
  }

  void select(@Nullable TabItem item) {
    TabItem newSelection = item != null && items.contains(item) ? item : emptyItem;
    // Selecting the current item again returns early, with no redraw and no event.
    if (newSelection == selectedItem)
      return;

    selectedItem = newSelection;
    redraw();
    if (!suppressEvents)
      fireSelectionChanged();
  }

  void fireSelectionChanged() {
    if (changeListener != null)
      changeListener.run();
  }

  private void computeBounds(GC gc) {
    int available = getClientArea().width;
    int overflowWidth = gc.stringExtent(overflowItem.toString()).x + 2 * textPadding;
    // With no tabs, the empty item is measured and laid out in their place.
    List<TabItem> shown = items.isEmpty() ? List.of(emptyItem) : items;
    boolean overflow = false;
    int x = 0;
    for (int i = 0; i < shown.size(); i++) {
      TabItem item = shown.get(i);
      item.textWidth = Math.max(gc.stringExtent(item.toString()).x, 2 * textPadding);
      int width = item.textWidth + 2 * textPadding;
      // Room for the overflow item is kept for every tab except the last. Example: width 100,
      // overflow 20, three tabs of 40 each. The second tab needs 40+40+20=100, which fits; the
      // last needs 80+40=120, which does not. The overflow item is then placed at x=80 with width
      // 20.
      int reserved = i < shown.size() - 1 ? overflowWidth : 0;
      // The first tab is always placed, even if it is wider than the area, because x is still 0.
      // Once one tab overflows, every later tab is hidden as well.
      if (overflow || (x > 0 && x + width + reserved > available)) {
        overflow = true;
        item.width = 0;
        continue;
      }
      item.x = x;
      item.width = width;
      x += width;
    }
    overflowItem.x = x;
    overflowItem.width = overflow ? overflowWidth : 0;
  }

  private void paint(Event event) {
    GC gc = event.gc;
    computeBounds(gc);
    // Hit-testing in itemAt uses the bounds that this paint last computed.
    for (TabItem item : items.isEmpty() ? List.of(emptyItem, overflowItem) : withOverflow()) {
      if (item.width <= 0)
        continue;

      // The empty item is never highlighted, even though it is the selected item whenever nothing
      // is selected.
      boolean selected = item == selectedItem && item != emptyItem;
      item.fillBackground(selected ? getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION) : getBackground(), gc);
      item.drawText(selected ? getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT) : getForeground(), gc);
    }
  }

  private List<TabItem> withOverflow() {
    List<TabItem> all = new ArrayList<>(items);
    all.add(overflowItem);
    return all;
  }

  @Nullable
  private TabItem itemAt(int x, int y) {
    if (overflowItem.contains(x, y))
      return overflowItem;
    for (TabItem item : items) {
      if (item.contains(x, y))
        return item;
    }
    return null;
  }

  private void mouseDown(Event event) {
    TabItem item = itemAt(event.x, event.y);
    if (item == null)
      return;

    if (item == overflowItem) {
      if (event.button == 1)
        overflowItem.showContextMenu();
    } else if (event.button == 1) {
      select(item);
    } else if (event.button == 2 && folderConsumer != null) {
      folderConsumer.accept(item.getData());
    }
  }

  private void menuDetect(Event event) {
    // MenuDetect gives display coordinates, so they are converted for the hit test. Listeners
    // still receive the original display coordinates.
    Point location = toControl(event.x, event.y);
    TabItem item = itemAt(location.x, location.y);
    if (item == null || item == overflowItem)
      return;

    // The default menu is vetoed only over a tab; over the overflow item or empty space the event
    // goes on unchanged.
    event.doit = false;
    // A copy of the list is iterated so that a listener can register further listeners while it is
    // being notified.
    for (MenuDetectListener listener : new ArrayList<>(menuListeners)) {
      listener.handleMenuDetect(item.getData(), event.x, event.y, this);
    }
  }
}
