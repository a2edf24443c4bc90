package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The changed blocks of a line diff, null when the texts were not compared, and the settings they were computed with.
 */
final class BlockList {
  @Nullable
  private final List blocks;
  @NotNull
  private final DiffSettings settings;

  BlockList(@Nullable List blocks, @NotNull DiffSettings settings) {
    this.blocks = blocks != null ? List.copyOf(blocks) : null;
    this.settings = settings;
  }

  @Nullable
  List getBlocks() {
    return blocks;
  }

  @NotNull
  DiffSettings getSettings() {
    return settings;
  }
}
