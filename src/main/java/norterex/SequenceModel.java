/*
 * Holds the data of the unified diff view: arrays of line kinds, contexts, texts and auxiliary
 * values, the two mappings between line numbers and keys, the lists of all blocks and of changed
 * blocks, and the anchor map and layout. It only stores what the constructor gets, and other code
 * reads its package-private fields directly.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The displayed lines of the unified (sequential) view of a diff, and its blocks.
 */
final class SequenceModel implements SideDisplayModel {
  @NotNull
  final LineKind[] kinds;
  @NotNull
  final int[] contexts;
  @NotNull
  final int[] lineNoToKey;
  @NotNull
  final int[] keyToLineNo;
  @NotNull
  final String[] lines;
  @NotNull
  final Object[] aux;
  // all blocks, and those with changes
  @NotNull
  final List blocks;
  @NotNull
  final List changeBlocks;
  @NotNull
  final DiffAnchorMap anchorMap;
  @NotNull
  final DiffLayout layout;

  SequenceModel(@NotNull LineKind[] kinds, @NotNull int[] contexts, @NotNull int[] lineNoToKey, @NotNull int[] keyToLineNo, @NotNull String[] lines, @NotNull Object[] aux,
                @NotNull List blocks, @NotNull List changeBlocks, @NotNull DiffAnchorMap anchorMap, @NotNull DiffLayout layout) {
    this.kinds = kinds;
    this.contexts = contexts;
    this.lineNoToKey = lineNoToKey;
    this.keyToLineNo = keyToLineNo;
    this.lines = lines;
    this.aux = aux;
    this.blocks = blocks;
    this.changeBlocks = changeBlocks;
    this.anchorMap = anchorMap;
    this.layout = layout;
  }
}
