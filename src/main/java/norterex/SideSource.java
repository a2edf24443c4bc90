package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The lines of one view of a diff, addressed by key; each key tells the line of the left and of the right text it
 * shows (-1 for none).
 */
public interface SideSource {
  int getKeyCount();

  int getLeftLineCount();

  int getRightLineCount();

  int getRowIndex(int key);

  @NotNull
  Object[] getAuxiliaries(int key);

  @NotNull
  String getText(int key);

  int getLeftLine(int key);

  int getRightLine(int key);

  @NotNull
  String lineText(int line);
}
