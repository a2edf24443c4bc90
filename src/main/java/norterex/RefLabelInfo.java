/*
 * Holds what a ref label in the graph needs: kind flags, full and short name, signature type,
 * working file and a text match test.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefLabelInfo {
  boolean isHead();

  boolean isRemote();

  @Nullable
  SignatureType getSignatureType();

  boolean isTag();

  @NotNull
  String getName();

  @NotNull
  String getShortName();

  @Nullable
  WorkingFile getWorkingFile();

  boolean matches(@NotNull TextBuilder text);
}
