package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the block of the line diff that a displayed block was made from.
 */
final class BlockWrapper {
  @NotNull
  private final SequenceBlock block;

  BlockWrapper(@NotNull SequenceBlock block) {
    this.block = block;
  }

  @NotNull
  SequenceBlock getBlock() {
    return block;
  }

  @Override
  public String toString() {
    return "[" + block.getLeftFrom() + "-" + block.getLeftTo() + "] -> [" + block.getRightFrom() + "-" + block.getRightTo() + "]";
  }
}
