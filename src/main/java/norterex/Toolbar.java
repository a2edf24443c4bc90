/*
 * Draws its own toolbar inside an SWT composite, keeping an ordered list of separators, spacers,
 * command buttons and popup buttons. Adding items only marks the list as changed: ensureLayout
 * measures the items lazily with a temporary GC, and the next paint lays them out after
 * scheduleRedraw sets needsRedraw. In horizontal mode, items that don't fit are collapsed to zero
 * size and an overflow button is placed behind the remaining ones. pendingOverflow marks the item
 * from which the overflow menu is filled. One listener handles paint, resize and mouse events, and
 * property changes on commands trigger either a repaint or a new layout.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.SettingsProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("rawtypes")
public final class Toolbar extends Composite {
	static final SettingsProvider LONG_CLICK_TIMEOUT_PROP = new PopupLongClickTimeoutProp();
	static final BooleanProperty LONG_CLICK_POPUP_ONLY_PROP =
			new LongClickPopupOnlyProp();

	/**
	 * Default drop-down indicator: a smaller arrowhead on platforms that prefer one. The
	 * popupSymbol setting can replace it.
	 */
	public static final String POPUP_SYMBOL = OsUtil.prefersSmallArrow() ? "\u02c5" : "\u2304";

	/**
	 * Resolved once, when the class initializes. Items measure this text and append it after
	 * labels to show the drop-down symbol.
	 */
	static final String popupSymbolText = new PopupSymbolProp().getValue(POPUP_SYMBOL);
	/**
	 * When set, items draw debug outlines around their content and inset lines in paintContent.
	 */
	static final boolean DEBUG = LicenseSettings.getBoolean("toolbar.debug", false);

	static final Logger toolbarConfig = LoggerFactory.getLogger("q.toolbar");

	/**
	 * Raw list of ToolbarItem in display order. When the toolbar has no overflow item of its own,
	 * a trailing popup button here serves as the overflow item.
	 */
	final List items = new ArrayList();
	final PropertyListener propertyListener;
	final boolean horizontal;
	final boolean popupAllowed;

	/**
	 * Present only when the constructor asks for it. It is not in items, so measureItems, itemAt
	 * and paint handle it separately.
	 */
	private final OverflowItem overflowItem;

	/**
	 * While true, items return their label even when they have an icon, so measurement covers the
	 * labeled layout.
	 */
	boolean measuring;
	Consumer clickListener;

	/**
	 * Starts true so the first paint lays out the items. scheduleRedraw only calls redraw when
	 * this flag goes from false to true, and paint clears it before layout.
	 */
	private boolean needsRedraw = true;
	/**
	 * The leftmost item that may overflow among those hidden by the last layout; null when nothing
	 * overflowed.
	 */
	@Nullable private ToolbarItem pendingOverflow;

	@Nullable /*package*/ ToolbarItem hoveredItem;
	@Nullable /*package*/ ToolbarItem pressedItem;
	@Nullable /*package*/ Rectangle focusRect;
	/*package*/ boolean keyboardFocus;

	@Nullable private Color selectionColor;
	@Nullable private Color borderColor;
	@Nullable private Color highlightColor;

	/**
	 * Set by addItem so that the next ensureLayout measures the items again, even when no
	 * remeasure was requested.
	 */
	private boolean itemsChanged;

	public Toolbar(Composite parent, boolean withOverflowItem, boolean horizontal,
			boolean allowPopup) {
		super(parent, 541589504);
		this.horizontal = horizontal;
		this.popupAllowed = allowPopup;

		setFont(UiThread.getInstance().getDefaultFont());

		// The toolbar's own overflow item has no icon source; it shows the popup symbol as text
		// and a translated tooltip.
		overflowItem = withOverflowItem ? new OverflowItem(this, null, popupSymbolText,
				Translations.translate("Hidden toolbar items"), null) : null;

		Listener listener = new ToolbarEventListener(this);
		addListener(SWT.Paint, listener);
		addListener(SWT.Resize, listener);
		addListener(SWT.MouseEnter, listener);
		addListener(SWT.MouseExit, listener);
		addListener(SWT.MouseMove, listener);
		addListener(SWT.MouseDown, listener);
		addListener(SWT.MouseUp, listener);

		// After disposal, any property event disposes and removes all items. Enabled and Selected
		// changes only repaint with the current layout. An icon change forces a relayout. An
		// IconText change matters only while measuring, because outside that mode an item with an
		// icon shows no text.
		propertyListener = property -> {
			if (isDisposed()) {
				clear();
				return;
			}

			if ("Enabled".equals(property)) {
				redraw();
			} else if ("Selected".equals(property)) {
				redraw();
			} else if ("icon".equals(property)) {
				scheduleRedraw();
			} else if ("IconText".equals(property)) {
				if (measuring) {
					scheduleRedraw();
				}
			}
		};

		ComponentRegistry.register("toolbar", this);

		getAccessible().addAccessibleControlListener(new AccessibilityControlListener(this));
	}

	@Override
	public Point computeSize(int widthHint, int heightHint, boolean changed) {
		// Each hint replaces one axis of the measured size. For example, widthHint 200 with a
		// default heightHint gives (200, measured height).
		Point size = computeItemsSize(changed);
		if (widthHint != SWT.DEFAULT) {
			size.x = widthHint;
		}
		if (heightHint != SWT.DEFAULT) {
			size.y = heightHint;
		}
		return size;
	}

	public void addSeparator() {
		addItem(new SeparatorItem(this, 0));
	}

	public void addSpacer() {
		addItem(new SeparatorItem(this, 1));
	}

	public void addStretchSeparator() {
		// A vertical toolbar fails this check before anything is added.
		Check.isTrue(horizontal, "Stretching separators are only supported for horizontal toolbars.");
		addItem(new SeparatorItem(this, 2));
	}

	public void addAction(@NotNull Command action) {
		addItem(new CommandItem(this, action));
		// The listener is attached after the item is added. scheduleRedraw makes the next paint
		// lay out the new item.
		action.addPropertyListener(propertyListener);
		scheduleRedraw();
	}

	/**
	 * Adds a button with its own popup menu.
	 */
	public void addPopupButton(@NotNull Action icon, @NotNull String menuText,
			@Nullable PopupMenuProvider builder) {
		// Popup buttons are OverflowItems inside the list. If one ends the list and the toolbar
		// has no overflow item of its own, getOverflowItem treats it as the overflow button.
		addItem(new OverflowItem(this, icon, null, menuText, builder));
	}

	public void clear() {
		// An empty toolbar returns here without a redraw or a tooltip reset.
		if (items.isEmpty()) {
			return;
		}

		// Each item is disposed and then removed through the iterator, so the list never holds
		// disposed items.
		for (Iterator it = items.iterator(); it.hasNext();) {
			ToolbarItem item = (ToolbarItem)it.next();
			item.dispose();
			it.remove();
		}

		hoveredItem = null;
		pressedItem = null;
		focusRect = null;

		// clear also runs from the property listener after disposal, and the widget calls must be
		// skipped then.
		if (!isDisposed()) {
			scheduleRedraw();
			setToolTipText("");
		}
	}

	public void setMeasuring(boolean measuring) {
		if (this.measuring == measuring) {
			return;
		}

		this.measuring = measuring;
	}

	public int computeHeight() {
		// A nested call during measuring reuses the labeled measurement and does not remeasure or
		// leave measuring mode.
		if (measuring) {
			return computeItemsSize(false).y;
		}

		setMeasuring(true);
		int height;
		try {
			height = computeItemsSize(true).y;
		} finally {
			// Runs even when measuring throws, so the toolbar never stays in measuring mode.
			setMeasuring(false);
		}

		// measure the items again for the normal display
		measureItems();
		return height;
	}

	public void setSelectionColor(@Nullable Color color) {
		selectionColor = color;
	}

	public void setBorderColor(@Nullable Color color) {
		borderColor = color;
	}

	public void setHighlightColor(@Nullable Color color) {
		highlightColor = color;
	}

	public void setClickListener(Consumer listener) {
		this.clickListener = listener;
	}

	/*package*/ final void scheduleRedraw() {
		// Coalesces repeated requests: while a layout is pending, further calls do nothing.
		if (needsRedraw) {
			return;
		}

		needsRedraw = true;
		redraw();
	}

	/**
	 * Horizontal: widths add up with a one-pixel gap between items, and the height is the tallest
	 * item plus 2. For example, widths 24, 8 and 24 give 24+1+8+1+24 = 58. Vertical: the same rule
	 * applies with the axes swapped.
	 */
	private Point computeItemsSize(boolean changed) {
		ensureLayout(changed);

		int width = 0;
		int height = 0;

		if (horizontal) {
			OverflowItem overflowItem = getOverflowItem();

			for (Iterator it = items.iterator(); it.hasNext();) {
				ToolbarItem item = (ToolbarItem)it.next();

				// A hidden trailing popup button takes no space.
				if (overflowItem != null && item == overflowItem && overflowItem.isHidden()) {
					continue;
				}

				if (width > 0) {
					width++;
				}
				width += item.getPreferredWidth();

				height = Math.max(height, item.getPreferredHeight());
			}
			height += 2;
			// With its own overflow item, the toolbar asks only for that item's width, because
			// every other item can overflow into it.
			if (this.overflowItem != null) {
				// a toolbar with its own overflow item only asks for the width of that item
				width = this.overflowItem.getPreferredWidth();
			}
			// A shrinkable toolbar ending in a popup button likewise asks only for that button's
			// width.
			if (ToolbarSizing.isShrinkable(this)) {
				overflowItem = getOverflowItem();
				if (overflowItem != null) {
					width = overflowItem.getPreferredWidth();
				}
			}
		} else {
			for (Iterator it = items.iterator(); it.hasNext();) {
				ToolbarItem item = (ToolbarItem)it.next();
				if (height > 0) {
					height++;
				}
				height += item.getPreferredHeight();

				width = Math.max(width, item.getPreferredWidth());
			}
			width += 2;
		}

		return new Point(width, height);
	}

	private void layoutItems(boolean measure) {
		// Layout runs from paint with measure set to true, so each layout remeasures the items
		// first.
		ensureLayout(measure);

		Point size = getSize();
		if (horizontal) {
			OverflowItem overflowItem = getOverflowItem();

			int height = 0;
			int width = 0;
			int growableItems = 0;

			for (Iterator it = items.iterator(); it.hasNext();) {
				ToolbarItem item = (ToolbarItem)it.next();

				// The row height counts every item, a hidden trailing popup button included, so
				// heights stay stable when that button shows.
				height = Math.max(height, item.getPreferredHeight());

				if (item == overflowItem && overflowItem.isHidden()) {
					continue;
				}

				if (width > 0) {
					width++;
				}
				width += item.getPreferredWidth();

				if (item.isGrowable()) {
					growableItems++;
				}
			}

			// Extra width is shared among growable items. For example, a client width of 300 and
			// items totalling 200 with two growable items give extraWidth 100 and growWidth 50.
			int extraWidth = Math.max(0, size.x - width);
			int growWidth = (growableItems > 0) ? (extraWidth / growableItems) : 0;

			// The toolbar's own overflow item is first parked at the right edge with no size.
			// arrangeOverflow places it again only when items spill over.
			if (this.overflowItem != null) {
				hideItem(this.overflowItem, size.x);
			}

			// The overflow button passed on is the toolbar's own one when it exists, and otherwise
			// a trailing popup button, if any.
			arrangeOverflow(size.x, extraWidth, growWidth, height, growableItems, this.overflowItem != null ? this.overflowItem : overflowItem);
		} else {
			// Vertical layout gives every item the widest preferred width. It stacks the items at
			// x = 1 with a one-pixel gap and never hides any.
			int width = 0;
			for (Iterator it = items.iterator(); it.hasNext();) {
				ToolbarItem item = (ToolbarItem)it.next();
				width = Math.max(width, item.getPreferredWidth());
			}

			int y = 0;
			for (Iterator it = items.iterator(); it.hasNext();) {
				ToolbarItem item = (ToolbarItem)it.next();
				int height = item.getPreferredHeight();
				item.layout(1, y, width, height);
				y += height;
				y++;
			}
		}
	}

	private void arrangeOverflow(int clientWidth, int spare, int growWidth, int height,
			int growableItems, @Nullable OverflowItem overflowItem) {
		// Cleared first, so a layout where everything fits leaves no stale overflow start.
		pendingOverflow = null;

		int x = 0;
		for (Iterator it = items.iterator(); it.hasNext();) {
			ToolbarItem item = (ToolbarItem)it.next();

			if (overflowItem != null && item == overflowItem && overflowItem.isHidden()) {
				hideItem(overflowItem, clientWidth);
				continue;
			}

			int width = item.getPreferredWidth();
			// The last growable item also takes the remainder of the division. For example, spare
			// 101 over two items gives +50 and then +50+1, so no pixel is lost to rounding.
			if (item.isGrowable()) {
				width += growWidth;
				spare -= growWidth;
				growableItems--;
				if (growableItems == 0) {
					width += spare;
				}
			}
			item.layout(x, 1, width, height);

			// Zero-width items take neither space nor a gap.
			if (width > 0) {
				x += width;
				x++;
			}
		}

		// x includes a trailing one-pixel gap, which explains the +1. Without an overflow button,
		// items that don't fit simply clip.
		if (x <= clientWidth + 1 || overflowItem == null) {
			return;
		}

		// Hide items from the end until the remaining items and the overflow item fit;
		// the first hidden item that may overflow marks where the overflow menu starts.
		int endOfTail = clientWidth - overflowItem.getPreferredWidth();

		for (int i = items.size() - 1; i >= 0 && x > endOfTail; --i) {
			ToolbarItem item = (ToolbarItem)items.get(i);

			// A hidden trailing popup button took no width, so nothing is subtracted for it. A
			// visible one is subtracted but not hidden, because it must stay reachable.
			if (item != overflowItem || !overflowItem.isHidden()) {
				x -= 1;
				x -= item.getPreferredWidth();

				if (item != overflowItem) {
					hideItem(item, endOfTail);

					// The loop runs backwards, so the last assignment is the leftmost overflowable
					// item hidden. The overflow button is laid out only once, when the first such
					// item is found.
					if (item.canOverflow()) {
						if (pendingOverflow == null) {
							// place the overflow item behind the remaining items
							overflowItem.layout(endOfTail, 1, overflowItem.getPreferredWidth(), height);
						}
						pendingOverflow = item;
					}
				}
			}
		}
	}

	private void hideItem(ToolbarItem item, int clientWidth) {
		// hidden items keep a position but get no size
		item.layout(clientWidth, 1, 0, 0);
	}

	private void addItem(ToolbarItem item) {
		// No redraw is scheduled here; callers such as addAction do that themselves.
		items.add(item);
		itemsChanged = true;

		setToolTipText("");
	}

	private void ensureLayout(boolean measure) {
		if (measure || itemsChanged) {
			measureItems();
			itemsChanged = false;
		}
	}

	private void measureItems() {
		// The zoom scales the padding inside each item. The GC is disposed in finally, even when
		// measuring throws.
		int zoom = GcState.getZoom(this);
		GC gc = new GC(this);
		try {
			for (Iterator it = items.iterator(); it.hasNext();) {
				ToolbarItem item = (ToolbarItem)it.next();
				item.measure(gc, zoom);
			}
			// The toolbar's own overflow item is not in items, so it is measured separately.
			if (overflowItem != null) {
				overflowItem.measure(gc, zoom);
			}
		} finally {
			gc.dispose();
		}
	}

	@Nullable
	private OverflowItem getOverflowItem() {
		// A trailing popup button counts as overflow only when the toolbar has no overflow item of
		// its own and at least one other item exists.
		if (overflowItem != null || items.size() < 2) {
			return null;
		}

		ToolbarItem overflowItem = (ToolbarItem)Lists.getLast(items);
		if (overflowItem instanceof OverflowItem) {
			return (OverflowItem)overflowItem;
		}
		return null;
	}

	void paint(Event event) {
		// Layout is deferred to paint, so many item changes between paints cost a single layout.
		if (needsRedraw) {
			needsRedraw = false;
			layoutItems(true);
		}

		int zoom = GcState.getZoom(this);
		Color back = event.gc.getBackground();
		Color fore = event.gc.getForeground();
		// Disabled items are drawn halfway between the background and the foreground color.
		RGB disabled = UiThread.blend(back, fore, 0.5);
		Color disabledColor = new Color(disabled);
		// Painting requires a selection color or a border color to be set beforehand.
		Check.isTrue(selectionColor != null || borderColor != null);
		Color selectionFill = selectionColor != null ? selectionColor : back;
		Color highlightFill = highlightColor != null ? highlightColor : back;

		try {
			for (Iterator it = items.iterator(); it.hasNext();) {
				ToolbarItem item = (ToolbarItem)it.next();

				// The first zero-width item ends painting when the toolbar's own overflow item has
				// been laid out, and that item is painted in its place. Otherwise a zero-width
				// item is only skipped.
				if (item.width == 0) {
					// a hidden item: paint the overflow item instead and stop
					if (overflowItem != null && overflowItem.width > 0) {
						paintItem(overflowItem, zoom, disabledColor, selectionFill,
								borderColor, highlightFill, event);
						return;
					}
				} else {
					paintItem(item, zoom, disabledColor, selectionFill,
							borderColor, highlightFill, event);
				}
			}
		} finally {
			// Restores the GC colors even when painting an item throws.
			event.gc.setBackground(back);
			event.gc.setForeground(fore);
		}
	}

	private void paintItem(ToolbarItem item, int zoom, Color disabledColor, Color selectionFill,
			@Nullable Color borderColor, Color highlightFill, Event event) {
		// Only enabled items show hover. While a press is in progress, only the pressed item can
		// show it.
		boolean hovered = item == hoveredItem && item.isAvailable(true);
		if (pressedItem != null && item != pressedItem) {
			hovered = false;
		}

		// The focus cue needs a focus rectangle, hover, and mouse rather than keyboard focus.
		boolean focus = (focusRect != null && hovered && !keyboardFocus);

		item.paintContent(event.gc, hovered, focus, zoom, disabledColor,
				selectionFill, borderColor, highlightFill);
	}

	@Nullable
	ToolbarItem itemAt(int x, int y) {
		Point size = getSize();
		// Points outside the control's size return null without checking any item.
		if (!Selection.isInRange(0L, x, size.x) || !Selection.isInRange(0L, y, size.y)) {
			return null;
		}

		for (Iterator it = items.iterator(); it.hasNext();) {
			ToolbarItem item = (ToolbarItem)it.next();
			// Items are checked in list order, and the first available item containing the point
			// wins. The toolbar's own overflow item is checked last.
			if (!item.isAvailable(false)) {
				continue;
			}

			if (item.contains(x, y)) {
				return item;
			}
		}

		if (overflowItem != null && overflowItem.contains(x, y)) {
			return overflowItem;
		}

		return null;
	}

	final int getPaddingWidth() {
		// Items multiply this padding by the zoom, so a toolbar with its own overflow item has
		// wider buttons.
		return overflowItem != null ? 5 : 2;
	}

	void showPopup(PopupMenuProvider builder, int x, int y) {
		// The popup needs display coordinates, so control-relative x and y are converted first.
		Point location = toDisplay(x, y);
		PopupHelper.show(new PopupRequest(builder, false, false), location, this);
	}

	@SuppressWarnings("unlikely-arg-type")
	private void propagateToItems(@NotNull MenuBuilder menu) {
		// Adds menu entries for the items from pendingOverflow up to, but not including, the
		// trailing popup button. With no pendingOverflow, nothing is added.
		OverflowItem overflowItem = getOverflowItem();
		boolean propagate = false;

		for (Iterator it = items.iterator(); it.hasNext();) {
			ToolbarItem item = (ToolbarItem)it.next();
			if (item == overflowItem) {
				return;
			}

			if (item == pendingOverflow) {
				propagate = true;
			}

			if (propagate) {
				item.populateMenu(menu);
			}
		}
	}

	/*package*/ static void drawSeparator(@NotNull GC gc, int x, int y1, int y2) {
		gc.drawLine(x, y1, x, y2);
	}
}
