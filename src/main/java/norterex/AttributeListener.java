package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the macro attributes ("[attr]name ...") that a .gitattributes file defines.
 */
public interface AttributeListener {
  /**
   * Called once for each macro that the file defines.
   */
  void onAttributes(@NotNull String name, @NotNull List<GitAttribute> attributes);
}
