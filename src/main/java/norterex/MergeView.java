/*
 * Contract for a two-sided view that exposes a panel per DiffSide and a model, lists changes,
 * writes itself to a StringBuilder, inserts line entries and reports whether it is empty or
 * modified.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MergeView {
  @NotNull
  SidePanel getPanel(@NotNull DiffSide side);

  @NotNull
  ViewModel getModel();

  @NotNull
  List getChanges(boolean flag);

  void appendTo(StringBuilder builder);

  void addLine(@NotNull DiffSide side, LineEntry entry, int index, boolean flag);

  void addLineAt(LineEntry entry, int index, boolean flag);

  @Nullable
  Highlight findHighlight(@NotNull DiffSide side);

  boolean isEmpty();

  boolean isModified();
}
