/*
 * Read access to a named sequence of lines: for each line index it gives a kind, the text, and
 * optional data, spans and annotations.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LineSequence {
  @NotNull
  String getName();

  int getLineCount();

  LineKind getLineKind(int line);

  String getLine(int line);

  @Nullable
  Object getLineData(int line);

  @Nullable
  LineSpan[] getLineSpans(int line);

  @Nullable
  List getLineAnnotations(int line);
}
