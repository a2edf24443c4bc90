/*
 * Color and drawing contract for graph rows. paint draws a row into a sink, while the other
 * methods choose node, link, text, dot, arrow, background and interaction-state colors and the
 * font variant for each row. Methods marked nullable may return null when no special color
 * applies.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GraphStyle {
  /**
   * Interface fields are implicitly static and final, so this one instance is created when the
   * interface initializes and is shared by all users.
   */
  GraphStyle DEFAULT = new DefaultGraphStyle();

  /**
   * Draws the row
   */
  void paint(GraphLayer graph, List entries, boolean selected, boolean editing, PaintSink gate);

  @NotNull
  Color pickNodeColor(@NotNull CommitRefRow row, @NotNull RefLabelInfo viewer, boolean active);

  @Nullable
  Color getLinkColor(@NotNull RefLabelInfo e, @Nullable RefLabelInfo stats);

  @NotNull
  Color getDefaultColor();

  @NotNull
  Color getTextColor(@NotNull CommitRefRow row, boolean enabled);

  @NotNull
  Color pickColor(@NotNull CommitRefRow row, boolean enabled, boolean active);

  @NotNull
  FontVariant getRowStyle(@NotNull CommitRefRow metrics);

  @NotNull
  Color getHeadArrowColor(boolean enabled);

  @NotNull
  Color getTruncatedBackground();

  @Nullable
  Color getOverlayColor(@NotNull CommitRefRow row, boolean enabled);

  @NotNull
  Color getAheadBehindColor();

  @NotNull
  Color getSignedColor();

  @NotNull
  Color getNotesColor();

  @Nullable
  Color getHoverColor();

  @Nullable
  Color getSelectionColor();

  @Nullable
  Color getFocusColor();

}
