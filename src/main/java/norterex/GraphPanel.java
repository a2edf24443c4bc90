/*
 * Graph view panel that builds a row model for each paint and measures and paints it through a
 * GraphRenderer delegate. It shifts hit-testing horizontally by the value the delegate's measure
 * returns. prepareRows replaces the model with a GraphRowSet and stores that offset. paintRows and
 * findCellAt then use the stored model and offset, while onLayout resets the model to an empty
 * one. Row actions, copy text and clearing on release are forwarded to the delegate, and
 * registerColors fills a ColorRegistry with the graph color keys.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphPanel
extends BasePanel {
    private final GraphRenderer delegate;
    private static final KeyStroke LOG_SHORTCUT = KeyStroke.of(Modifiers.SHORTCUT, 67);
    /**
     * Model for the rows being painted; replaced by prepareRows and reset to an empty model by
     * onLayout.
     */
    private GraphModel rowSet;
    private boolean auxVisible = true;
    /**
     * Result of the last delegate.measure call, subtracted from x in findCellAt.
     */
    private int auxOffset;

    /**
     * Both arguments must be non-null. Keys set here are looked up by name elsewhere, such as
     * graph.auxColumn.text in AuxColumnRenderer.
     */
    public static void registerColors(@NotNull ColorRegistry registry, @NotNull Display display) {
        if (registry == null) {
            GraphPanel.reportNull(0);
        }
        if (display == null) {
            GraphPanel.reportNull(1);
        }
        Color mainPaletteColor = ColorPalette.of(80);
        registry.put("graph.dot", mainPaletteColor);
        registry.put("graph.connector.available", mainPaletteColor);
        registry.put("graph.connector.unavailable", Palette.mutedColor);
        registry.put("graph.connector.head", mainPaletteColor);
        registry.put("graph.connector.multiple", Palette.highlightColor);
        registry.put("graph.connector.other", ColorPalette.of(170));
        // Palette entry i is stored under graph.connector.(i+1), so the sixteen colors become
        // graph.connector.1 through graph.connector.16.
        List<Color> palette = GraphPanel.createPalette();
        for (int i = 0; i < palette.size(); ++i) {
            Color color = palette.get(i);
            registry.put("graph.connector." + (i + 1), color);
        }
        registry.put("graph.tag", ColorPalette.of(250));
        registry.put("graph.branch.local", ColorPalette.of(160));
        registry.put("graph.branch.remote", ColorPalette.of(250));
        registry.put("graph.branch.auxiliary", ColorPalette.of(160));
        registry.put("graph.branch.other", ColorPalette.of(160));
        registry.put("graph.ref.border", ColorPalette.of(160));
        registry.put("graph.headarrow", display.getSystemColor(24));
        registry.put("graph.truncatedRefs", ColorPalette.of(216));
        registry.put("graph.disabledForeground", display.getSystemColor(33));
        registry.put("graph.disabledBackground", display.getSystemColor(25));
        registry.put("graph.truncatedBackground", ColorPalette.of(240));
        registry.put("graph.text", ColorPalette.TEXT);
        registry.put("graph.aheadBehindForeground", ColorPalette.AHEAD_BEHIND);
        registry.put("graph.aheadBehindDimmedForeground", display.getSystemColor(22));
        registry.put("graph.dotOuterSelected", display.getSystemColor(27));
        registry.put("graph.connectorSelected", display.getSystemColor(27));
        registry.put("graph.signed", ColorPalette.of(192));
        registry.put("graph.notes", ColorPalette.of(128));
        registry.put("graph.auxiliaryForeground", ColorPalette.of(128));
        registry.put("graph.auxColumn.text", ColorPalette.AUX_TEXT);
    }

    public GraphPanel(Composite parent, GraphRenderer delegate) {
        super(parent);
        this.delegate = delegate;
        UiTheme.register("graph", this.getStyle());
    }

    @Override
    @Nullable
    public CommentBundle findCellAt(int mouseX, int mouseY) {
        // Mouse x is moved left by the measured offset before the base lookup: x 150 with an
        // offset of 40 is looked up at 110.
        return super.findCellAt(mouseX - this.auxOffset, mouseY);
    }

    protected void onRowAction(Linkable item, int flag, LogEntry entry, BooleanFlag result) {
        this.delegate.decorate(item, flag, entry, result);
    }

    @Override
    protected void prepareRows(int index, int rowY, List list, Set set, int rowWidth, int rowHeight, org.eclipse.swt.graphics.GC gc, Event event) {
        // A fresh GraphRowSet is built each time from the range, rows and selection. It is then
        // measured with the current aux visibility to give the offset.
        this.rowSet = new GraphRowSet(this, index, rowY, list, set);
        this.auxOffset = this.delegate.measure(this.rowSet, rowWidth, rowHeight, this.auxVisible, gc, event.display, event);
    }

    @Override
    protected void paintRows(List rowSet, Set list, int index, int rowY, int rowWidth, boolean rowHeight, PaintContext paintContext, org.eclipse.swt.graphics.GC gc, Event event) {
        if (rowSet.isEmpty()) {
            return;
        }
        // The delegate's model is the one stored by the latest prepareRows or onLayout, not the
        // list argument. The paint is skipped when the list is empty.
        this.delegate.paintRows(rowSet, this.rowSet, list, 0, index, rowY, rowWidth, rowHeight, this.auxVisible, paintContext, gc, event.display, event);
    }

    @Override
    protected void releaseResources() {
        this.delegate.clear();
    }

    @Override
    public void handleEvent(Event event) {
        // The copy shortcut is handled here only if no earlier handler cleared doit. Setting doit
        // to false and returning keeps the base class from handling it too.
        if (event.doit && LOG_SHORTCUT.matches(event)) {
            this.copySelectedRows();
            event.doit = false;
            return;
        }
        super.handleEvent(event);
    }

    @Override
    public void onLayout() {
        super.onLayout();
        // After layout the model is empty until the next prepareRows supplies rows.
        this.rowSet = new EmptyGraphRowSet(this);
    }

    public void setAuxVisible(boolean visible) {
        // No redraw happens when the value is unchanged.
        if (visible == this.auxVisible) {
            return;
        }
        this.auxVisible = visible;
        this.redraw();
    }

    public void refreshRow(@NotNull Linkable item, int flag) {
        if (item == null) {
            GraphPanel.reportNull(2);
        }
        BooleanFlag boolFlag = new BooleanFlag();
        // The delegate decides through the flag whether a redraw follows; an unset flag leaves the
        // panel as it is.
        this.delegate.handleLink(item, flag, boolFlag);
        if (boolFlag.isSet()) {
            this.redraw();
        }
    }

    private void copySelectedRows() {
        List selected = this.getSelectedRows();
        if (selected.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Each row's tooltip text is appended back to back, with no separator added here, and the
        // whole string goes to UiThread.copyText.
        for (Linkable item : (List<Linkable>) selected) {
            this.appendRowText(item, sb);
        }
        UiThread.copyText(sb.toString());
    }

    private void appendRowText(Linkable item, StringBuilder sb) {
        this.delegate.appendTooltip(item, sb);
    }

    /**
     * Sixteen hue, saturation and brightness triples with rising hues. The assertion fails if an
     * entry is added or removed without updating the count.
     */
    @NotNull
    private static List<Color> createPalette() {
        ArrayList<Color> colors = new ArrayList<Color>();
        colors.add(GraphPanel.createColor(10, 100, 85));
        colors.add(GraphPanel.createColor(20, 100, 85));
        colors.add(GraphPanel.createColor(37, 100, 80));
        colors.add(GraphPanel.createColor(60, 100, 70));
        colors.add(GraphPanel.createColor(85, 100, 70));
        colors.add(GraphPanel.createColor(135, 100, 65));
        colors.add(GraphPanel.createColor(180, 100, 65));
        colors.add(GraphPanel.createColor(200, 100, 85));
        colors.add(GraphPanel.createColor(215, 100, 95));
        colors.add(GraphPanel.createColor(235, 85, 100));
        colors.add(GraphPanel.createColor(250, 80, 100));
        colors.add(GraphPanel.createColor(270, 85, 95));
        colors.add(GraphPanel.createColor(290, 90, 85));
        colors.add(GraphPanel.createColor(315, 100, 80));
        colors.add(GraphPanel.createColor(335, 100, 85));
        colors.add(GraphPanel.createColor(350, 100, 90));
        Assertions.check(colors.size() == 16);
        if (colors == null) {
            GraphPanel.reportNull(3);
        }
        return colors;
    }

    @NotNull
    private static Color createColor(int hue, int saturation, int brightness) {
        int ownSaturation = 1;
        // Saturation is scaled by 0.75 and brightness by 0.8, truncated toward zero. For example,
        // (235, 85, 100) becomes (235, 63, 80) because 63.75 drops to 63.
        Color color = ColorPalette.of(hue, (int)(0.75 * (double)saturation), (int)(0.8 * (double)brightness));
        if (color == null) {
            GraphPanel.reportNull(4);
        }
        return color;
    }

    /**
     * Casts the untyped row to Linkable and forwards it to onRowAction, which hands it to the
     * delegate's decorate.
     */
    @Override
    protected /* synthetic */ void onRowActionGeneric(Object object, int n, LogEntry logEntry, BooleanFlag booleanFlag) {
        this.onRowAction((Linkable)object, n, logEntry, booleanFlag);
    }

    /**
     * Codes 0 to 2 throw IllegalArgumentException for a null argument; codes 3 and 4 throw
     * IllegalStateException for a null return.
     */
    private static /* synthetic */ void reportNull(int n) {
        String template;
        Object[] objectArray;
        switch (n) {
            case 1: {
                objectArray = new Object[]{"1"};
                break;
            }
            case 3:
            case 4: {
                objectArray = new Object[0];
                break;
            }
            default: {
                objectArray = new Object[]{"0"};
                break;
            }
        }
        switch (n) {
            default: {
                template = "Argument %s for @NotNull parameter must not be null";
                break;
            }
            case 3:
            case 4: {
                template = "@NotNull method must not return null";
            }
        }
        String message = String.format(template, objectArray);
        RuntimeException runtimeException = switch (n) {
            default -> new IllegalArgumentException(message);
            case 3, 4 -> new IllegalStateException(message);
        };
        throw runtimeException;
    }
}
