/*
 * Holds, fixed after construction, everything a changes view needs for one diff input. Its parts
 * include the laid-out rows, the side and center models, the block lists, the selection and the
 * view state. The flags and the nullable reason tell whether each side may be edited and whether
 * the content is binary, large or corrupt.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a changes view shows: the compared texts, their diff laid out in rows and the displayed lines of each side.
 */
class DiffContents {
  @NotNull
  final DiffInput input;
  @NotNull
  final BlockList blocks;
  @NotNull
  final String summary;
  @NotNull
  final DiffLayout layout;
  @NotNull
  final FilterOptions filter;
  final int contextIndex;
  final boolean isBinary;
  final boolean isLarge;
  final boolean isCorrupt;
  final boolean leftEditable;
  final boolean rightEditable;
  @Nullable
  final String reason;
  // the blocks with changes, and all blocks including the unchanged ones
  @NotNull
  final List viewChangeBlocks;
  @NotNull
  final List changeBlocks;
  @NotNull
  final SideModelImpl leftModel;
  @NotNull
  final SideModelImpl rightModel;
  @NotNull
  final SequenceModel centerModel;
  @Nullable
  final SideFeature leftFeature;
  @Nullable
  final SideFeature rightFeature;
  @NotNull
  final BlockSelection selection;
  @NotNull
  final ViewState config;

  DiffContents(@NotNull DiffInput input, @NotNull BlockList blocks, @NotNull String summary, @NotNull DiffLayout layout, @NotNull FilterOptions filter, int contextIndex,
               boolean isBinary, boolean isLarge, boolean isCorrupt, boolean leftEditable, boolean rightEditable, @Nullable String reason,
               @NotNull List viewChangeBlocks, @NotNull List changeBlocks, @NotNull SideModelImpl leftModel, @NotNull SideModelImpl rightModel,
               @NotNull SequenceModel centerModel, @Nullable SideFeature leftFeature, @Nullable SideFeature rightFeature, @NotNull BlockSelection selection,
               @NotNull ViewState config) {
    this.input = input;
    this.blocks = blocks;
    this.summary = summary;
    this.layout = layout;
    this.filter = filter;
    this.contextIndex = contextIndex;
    this.isBinary = isBinary;
    this.isLarge = isLarge;
    this.isCorrupt = isCorrupt;
    this.leftEditable = leftEditable;
    this.rightEditable = rightEditable;
    this.reason = reason;
    this.viewChangeBlocks = viewChangeBlocks;
    this.changeBlocks = changeBlocks;
    this.leftModel = leftModel;
    this.rightModel = rightModel;
    this.centerModel = centerModel;
    this.leftFeature = leftFeature;
    this.rightFeature = rightFeature;
    this.selection = selection;
    this.config = config;
  }

  @NotNull
  DiffInput getInput() {
    return input;
  }

  /** The node the texts were loaded for; loaders hand in their own subclass of the input. */
  @NotNull
  DiffInput getNode() {
    return input;
  }

  @Override
  public String toString() {
    // The count is the size of viewChangeBlocks, not of changeBlocks. With summary "+3 -1" and two
    // view change blocks the text ends in "(+3 -1, 2 changes)".
    return input.getIdentity() + " (" + summary + ", " + viewChangeBlocks.size() + " changes)";
  }
}
