/*
 * Holds one tab's text, data and horizontal position within its owning TabBar, and draws it.
 * measure and setBounds fill textWidth, x and width. Drawing and hit testing read those values
 * together with the owner's itemTop, itemHeight and textPadding. Changing the text or removing the
 * item lays out and redraws the owner.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements layout of individual tab item.
 */
public final class TabItem {
  final @Nullable Object data;
  private String text;
  final TabBar owner;

  /**
   * Measured text width including padding; x and width are the tab's assigned horizontal bounds.
   */
  int textWidth;
  int x;
  int width;

  TabItem(TabBar owner, String text, Object data) {
    this.owner = owner;
    this.text = text;
    this.data = data;
  }

  @Override
  public String toString() {
    return text;
  }

  /**
   * data may be null, so this asserts it is set before returning it.
   */
  public @NotNull Object getData() {
    return Assertions.notNull(data);
  }

  public void setText(String text) {
    // Equal text skips the relayout and redraw.
    if (Objects.equals(text, this.text))
      return;

    this.text = text;
    owner.layout(true, true);
    owner.redraw();
  }

  public void remove() {
    // The placeholder empty item cannot be removed, and an item no longer in the list is ignored.
    if (this == owner.emptyItem)
      return;

    int index = owner.items.indexOf(this);
    if (index < 0)
      return;

    owner.items.remove(index);
    if (owner.selectedItem == this) {
      // Keeps the same index, clamped to the new end. Removing the selected C from [A, B, C] gives
      // min(2, 1) = 1, which selects B. Removing the last item selects emptyItem.
      owner.selectedItem =
          owner.items.size() > 0 ? owner.items.get(Math.min(index, owner.items.size() - 1))
              : owner.emptyItem;
      // A selection event fires only when the removed item was selected and events are not
      // suppressed.
      if (!owner.suppressEvents)
        owner.fireSelectionChanged();
    }

    owner.layout(true, true);
    owner.redraw();
  }

  /**
   * Lists every tab as a radio item with the selected one checked. The menu opens at the tab's
   * left edge, itemHeight below the owner's top.
   */
  public void showContextMenu() {
    PopupMenus.showMenuAt((menu, info) -> {
      for (TabItem item : owner.items) {
        MenuItem menuItem = new MenuItem(menu, SWT.RADIO);
        menuItem.setText(item.text);

        menuItem.setSelection(item == owner.selectedItem);
        // Only the other tabs get a listener, so choosing the current tab does nothing.
        if (item != owner.selectedItem)
          menuItem.addListener(SWT.Selection, event -> {
            owner.select(item);
          });
      }
    }, this.owner.toDisplay(x, this.owner.itemHeight), this.owner);
  }

  private void measure(GC gc, int padding) {
    textWidth = gc.stringExtent(text).x;
    // The overflow and empty items are at least two paddings wide; other tabs add one padding to
    // their text. With text 30 and padding 6, a normal tab measures 36 and the overflow item 30.
    if (this == owner.overflowItem || this == owner.emptyItem)
      textWidth = Math.max(textWidth, 2 * padding);
    else
      textWidth += padding;
  }

  private void setBounds(int x, int width) {
    this.x = x;
    this.width = width;
  }

  private void drawTruncated(Color fg, GC gc) {
    gc.setForeground(fg);

    // Text is cut to fit the width minus padding on both sides.
    String text =
        TextHighlighter.DEFAULT.truncate(this.text, width - 2 * owner.textPadding, gc);
    Point te = gc.stringExtent(text);
    // The +1 rounds centring up: width 100 and text 41 start at x + 30, while drawText starts at x
    // + 29.
    gc.drawString(text, x + (width - te.x + 1) / 2, owner.itemTop + owner.textPadding, true);
  }

  final void drawText(Color fg, GC gc) {
    Point te = gc.stringExtent(text);

    gc.setForeground(fg);
    gc.drawString(text, x + (width - te.x) / 2, owner.itemTop + owner.textPadding, true);
  }

  final void fillBackground(Color bg, GC gc) {
    gc.setBackground(bg);
    // Fills one row more than itemHeight.
    gc.fillRectangle(x, owner.itemTop, width, owner.itemHeight + 1);
  }

  final boolean contains(int ex, int ey) {
    // ex is checked against x through x + width - 1, and ey is checked relative to itemTop against
    // 0 through itemHeight.
    return Selection.isInRange((long) x, (long) ex, (long) (x + width - 1))
        && Selection.isInRange(0, ey - owner.itemTop, owner.itemHeight);
  }
}
