/*
 * Base graph style that resolves ten named theme colors once, at construction, and returns them
 * mostly from final getters. Disabled colors replace the normal ones when a row or element is
 * disabled. Subclasses supply node colors through colorFor and row drawing through drawRow, and
 * may override the dot, link and overlay choices. Interface members such as the default color, row
 * style and hover, selection and focus colors stay abstract for subclasses.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GraphColorScheme implements GraphStyle {

  private final Color textColor;
  private final Color headArrowColor;
  private final Color aheadBehindColor;
  private final Color signedColor;
  private final Color notesColor;
  private final Color auxiliaryColor;
  private final Color truncatedBackground;
  private final Color disabledBackground;
  private final Color disabledForeground;
  private final Color dotOuterSelected;

  protected GraphColorScheme(@NotNull ColorTheme theme) {
    textColor = theme.getColor("graph.text");
    headArrowColor = theme.getColor("graph.headarrow");
    aheadBehindColor = theme.getColor("graph.aheadBehindForeground");
    auxiliaryColor = theme.getColor("graph.auxiliaryForeground");
    signedColor = theme.getColor("graph.signed");
    notesColor = theme.getColor("graph.notes");
    truncatedBackground = theme.getColor("graph.truncatedBackground");
    disabledBackground = theme.getColor("graph.disabledBackground");
    disabledForeground = theme.getColor("graph.disabledForeground");
    dotOuterSelected = theme.getColor("graph.dotOuterSelected");
  }

  @Override
  public final void paint(GraphLayer graph, List entries, boolean isSelected, boolean enabled, PaintSink gate) {
    // drawRow runs first, so the disabled foreground set afterwards affects only what the sink
    // paints after this call returns.
    drawRow(graph, entries, isSelected, gate);
    if (!enabled) {
      gate.setColor(disabledForeground);
    }
  }

  @Override
  @NotNull
  public final Color pickColor(@NotNull CommitRefRow row, boolean isSelected, boolean enabled) {
    // Disabled takes precedence over selection: a disabled, selected row still gets the disabled
    // foreground.
    if (!enabled) {
      return disabledForeground;
    }

    return getDotColor(row, isSelected);
  }

  @Override
  public final @NotNull Color pickNodeColor(@NotNull CommitRefRow row, @NotNull RefLabelInfo viewer, boolean enabled) {
    // Disabled nodes get the disabled background color, not the disabled foreground.
    if (!enabled) {
      return disabledBackground;
    }

    return colorFor(viewer);
  }

  @Override
  @Nullable
  public Color getLinkColor(@NotNull RefLabelInfo context, @Nullable RefLabelInfo kind) {
    // By default there is no link color; subclasses may override this.
    return null;
  }

  @Nullable
  @Override
  public Color getOverlayColor(@NotNull CommitRefRow row, boolean isCurrent) {
    return null;
  }

  @Override
  @NotNull
  public final Color getTextColor(@NotNull CommitRefRow row, boolean isSelected) {
    // True selects the normal text color and false selects the disabled foreground.
    return isSelected ? textColor : disabledForeground;
  }

  @Override
  @NotNull
  public final Color getHeadArrowColor(boolean enabled) {
    return enabled ? headArrowColor : disabledForeground;
  }

  @Override
  @NotNull
  public final Color getTruncatedBackground() {
    return truncatedBackground;
  }

  @Override
  @NotNull
  public Color getAheadBehindColor() {
    return aheadBehindColor;
  }

  @Override
  @NotNull
  public Color getSignedColor() {
    return signedColor;
  }

  @Override
  @NotNull
  public Color getNotesColor() {
    return notesColor;
  }

  /**
   * Called by pickNodeColor only for enabled nodes.
   */
  @NotNull
  protected abstract Color colorFor(@NotNull RefLabelInfo stats);

  /**
   * Called by paint before any disabled-state color change.
   */
  protected abstract void drawRow(GraphLayer graph, List entries, boolean isSelected, PaintSink gate);

  protected Color getDotColor(@NotNull CommitRefRow row, boolean isSelected) {
    // Selected rows get dotOuterSelected. Unselected rows go through getSelectedDotColor, whose
    // default also returns dotOuterSelected, so both cases match unless a subclass overrides it.
    if (isSelected) {
      return dotOuterSelected;
    }

    return getSelectedDotColor(row);
  }

  @NotNull
  protected Color getSelectedDotColor(@NotNull CommitRefRow row) {
    return dotOuterSelected;
  }

}
