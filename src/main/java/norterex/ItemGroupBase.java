package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A decoration of a branch row that writes its suffix to any text builder.
 */
abstract class ItemGroupBase implements BranchDecoration {
  public abstract void writeHeaderSuffix(@NotNull TextBuilder sb);

  @Override
  public void appendTo(@NotNull StyledTextBuilder builder) {
    writeHeaderSuffix(builder);
  }
}
