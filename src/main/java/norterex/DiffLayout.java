package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rows in which a two-way diff shows its texts: unchanged lines side by side, each changed block in as many rows
 * as its longer side has lines. A row shows a line of a side or none (-1).
 */
public final class DiffLayout {
    private static final Object[] NO_DATA = new Object[0];

    private final List<String> leftLines;
    private final List<String> rightLines;
    private final List<SequenceBlock> blocks;
    @Nullable
    private final List[] leftMetadata;
    @Nullable
    private final List[] rightMetadata;
    @Nullable
    private final FilterOptions filter;
    // per row: the line of each side, and the block the row belongs to
    private final int[] leftAt;
    private final int[] rightAt;
    private final SequenceBlock[] blockOf;
    // per side line: its row
    private final int[] leftRow;
    private final int[] rightRow;

    private DiffLayout(@NotNull List<String> leftLines, @NotNull List<String> rightLines, @NotNull List<SequenceBlock> blocks,
                       @Nullable List[] leftMetadata, @Nullable List[] rightMetadata, @Nullable FilterOptions filter) {
        this.leftLines = leftLines;
        this.rightLines = rightLines;
        this.blocks = blocks;
        this.leftMetadata = leftMetadata;
        this.rightMetadata = rightMetadata;
        this.filter = filter;
        final List<int[]> rows = new ArrayList<>();
        final List<SequenceBlock> rowBlocks = new ArrayList<>();
        int left = 0;
        int right = 0;
        for (SequenceBlock block : blocks) {
            while (left < block.getLeftFrom() && right < block.getRightFrom()) {
                rows.add(new int[]{left++, right++});
                rowBlocks.add(null);
            }
            final int leftCount = block.getLeftTo() - block.getLeftFrom() + 1;
            final int rightCount = block.getRightTo() - block.getRightFrom() + 1;
            for (int i = 0; i < Math.max(leftCount, rightCount); i++) {
                rows.add(new int[]{i < leftCount ? block.getLeftFrom() + i : -1, i < rightCount ? block.getRightFrom() + i : -1});
                rowBlocks.add(block);
            }
            left = block.getLeftTo() + 1;
            right = block.getRightTo() + 1;
        }
        while (left < leftLines.size() || right < rightLines.size()) {
            rows.add(new int[]{left < leftLines.size() ? left++ : -1, right < rightLines.size() ? right++ : -1});
            rowBlocks.add(null);
        }
        leftAt = new int[rows.size()];
        rightAt = new int[rows.size()];
        leftRow = new int[leftLines.size()];
        rightRow = new int[rightLines.size()];
        for (int row = 0; row < rows.size(); row++) {
            leftAt[row] = rows.get(row)[0];
            rightAt[row] = rows.get(row)[1];
            if (leftAt[row] >= 0) {
                leftRow[leftAt[row]] = row;
            }
            if (rightAt[row] >= 0) {
                rightRow[rightAt[row]] = row;
            }
        }
        blockOf = rowBlocks.toArray(new SequenceBlock[0]);
    }

    /**
     * @param blocks the changed blocks, ordered by their lines
     */
    @NotNull
    public static DiffLayout create(@NotNull List<String> leftLines, @NotNull List<String> rightLines, @NotNull List<SequenceBlock> blocks,
                                    @Nullable List[] leftMetadata, @Nullable List[] rightMetadata, @Nullable FilterOptions filter) {
        return new DiffLayout(List.copyOf(leftLines), List.copyOf(rightLines), List.copyOf(blocks), leftMetadata, rightMetadata, filter);
    }

    /**
     * A layout whose lines in changed rows also carry, as their metadata, the fragments that differ from the line of
     * the other side in the same row; fragments that the whitespace mode ignores carry no change.
     */
    @NotNull
    static DiffLayout create(@NotNull LineList leftLines, @NotNull LineList rightLines, @NotNull FragmentRow[][] leftFragments, @NotNull FragmentRow[][] rightFragments,
                             @Nullable List blocks, @NotNull List[] leftMetadata, @NotNull List[] rightMetadata, @NotNull WhitespaceMode whitespaceMode, @Nullable FilterOptions filter) {
        final DiffLayout layout = create(toList(leftLines), toList(rightLines), blocks != null ? blocks : List.of(), leftMetadata, rightMetadata, filter);
        for (int row = 0; row < layout.lineCount(); row++) {
            final int left = layout.leftAt[row];
            final int right = layout.rightAt[row];
            if (layout.blockOf[row] != null && left >= 0 && right >= 0) {
                final FragmentRow[] leftRow = significant(leftFragments[left], whitespaceMode);
                final FragmentRow[] rightRow = significant(rightFragments[right], whitespaceMode);
                final boolean[] leftChanged = new boolean[leftRow.length];
                final boolean[] rightChanged = new boolean[rightRow.length];
                Fragmenter.markChanged(leftRow, rightRow, leftChanged, rightChanged, 250_000);
                leftMetadata[left] = withAll(leftMetadata[left], leftRow, leftChanged);
                rightMetadata[right] = withAll(rightMetadata[right], rightRow, rightChanged);
            }
        }
        return layout;
    }

    private static List<String> toList(@NotNull LineList lines) {
        final List<String> result = new ArrayList<>(lines.size());
        for (int i = 0; i < lines.size(); i++) {
            result.add(lines.get(i));
        }
        return result;
    }

    private static FragmentRow[] significant(@NotNull FragmentRow[] fragments, @NotNull WhitespaceMode whitespaceMode) {
        return whitespaceMode == WhitespaceMode.None ? fragments : Arrays.stream(fragments).filter(f -> !f.key.isEmpty()).toArray(FragmentRow[]::new);
    }

    @Nullable
    private static List withAll(@Nullable List metadata, @NotNull FragmentRow[] fragments, @NotNull boolean[] changed) {
        final List<Object> result = metadata != null ? new ArrayList<Object>(metadata) : new ArrayList<>();
        for (int i = 0; i < fragments.length; i++) {
            if (changed[i]) {
                result.add(fragments[i]);
            }
        }
        return result.isEmpty() ? metadata : result;
    }

    /** The same layout, shown with other filter options. */
    @NotNull
    public static DiffLayout withFilter(@NotNull DiffLayout layout, @Nullable FilterOptions filter) {
        return new DiffLayout(layout.leftLines, layout.rightLines, layout.blocks, layout.leftMetadata, layout.rightMetadata, filter);
    }

    /** The number of added and removed lines, e.g. "+3 -1". */
    @NotNull
    public String getSummary() {
        int added = 0;
        int removed = 0;
        for (SequenceBlock block : blocks) {
            removed += block.getLeftTo() - block.getLeftFrom() + 1;
            added += block.getRightTo() - block.getRightFrom() + 1;
        }
        return "+" + added + " -" + removed;
    }

    @Nullable
    public FilterOptions getFilter() {
        return filter;
    }

    public int lineCount() {
        return leftAt.length;
    }

    public int sideLineCount(@NotNull DiffSide side) {
        return lines(side).size();
    }

    /** The first line number after the lines of the side. */
    public int sideLineBound(@NotNull DiffSide side) {
        return sideLineCount(side);
    }

    /** The row of the side's line; the row count for a line after the last one. */
    public int layoutIndex(int line, @NotNull DiffSide side) {
        if (line < 0) {
            return -1;
        }
        final int[] rows = side == DiffSide.LEFT ? leftRow : rightRow;
        return line < rows.length ? rows[line] : lineCount();
    }

    /** The side's line that the row shows, -1 for none. */
    public int lineNumber(int row, @NotNull DiffSide side) {
        return row >= 0 && row < lineCount() ? (side == DiffSide.LEFT ? leftAt : rightAt)[row] : -1;
    }

    /** The text of the side's line that the row shows, empty for none. */
    @NotNull
    public String lineText(int row, @NotNull DiffSide side) {
        final int line = lineNumber(row, side);
        return line >= 0 ? lines(side).get(line) : "";
    }

    public int getLineKey(int line, @NotNull DiffSide side) {
        return layoutIndex(line, side);
    }

    @NotNull
    public String getText(int key, @NotNull DiffSide side) {
        return lineText(key, side);
    }

    @NotNull
    public List<String> getLines(@NotNull DiffSide side) {
        return Collections.unmodifiableList(lines(side));
    }

    /** The changed block the row belongs to, null for an unchanged row. */
    @Nullable
    public SequenceBlock blockAt(int row) {
        return row >= 0 && row < blockOf.length ? blockOf[row] : null;
    }

    /** The metadata of the side's line that the row shows. */
    @NotNull
    public Object[] lineData(int row, @NotNull DiffSide side) {
        final int line = lineNumber(row, side);
        final List[] metadata = side == DiffSide.LEFT ? leftMetadata : rightMetadata;
        if (line < 0 || metadata == null || line >= metadata.length || metadata[line] == null) {
            return NO_DATA;
        }
        return metadata[line].toArray();
    }

    /** The line break the texts use, null when they have none. */
    @Nullable
    public String customSeparator() {
        for (List<String> lines : List.of(leftLines, rightLines)) {
            for (String line : lines) {
                if (line.endsWith("\r\n")) {
                    return "\r\n";
                }
                if (line.endsWith("\n") || line.endsWith("\r")) {
                    return line.substring(line.length() - 1);
                }
            }
        }
        return null;
    }

    @NotNull
    public String defaultSeparator() {
        return "\n";
    }

    @NotNull
    public SideSource sideSource(@NotNull DiffSide side) {
        return new RowSource(side);
    }

    @NotNull
    public SideSource getSideSource(@NotNull DiffSide side) {
        return sideSource(side);
    }

    /** The rows with both sides, as the center of the diff shows them. */
    @NotNull
    public SideSource getSequenceSource() {
        return new RowSource(null);
    }

    /**
     * The text that both sides of the block at the row start and end with, as matched pieces: each entry is a piece
     * of the left side, whose segment's parent is the same text on the right side. Null for an unchanged row.
     */
    @Nullable
    public List<LineNode> blockLines(int row) {
        final SequenceBlock block = blockAt(row);
        if (block == null) {
            return null;
        }
        final List<String> left = leftLines.subList(block.getLeftFrom(), block.getLeftTo() + 1);
        final List<String> right = rightLines.subList(block.getRightFrom(), block.getRightTo() + 1);
        final String leftText = String.join("", left);
        final String rightText = String.join("", right);
        final int max = Math.min(leftText.length(), rightText.length());
        int prefix = 0;
        while (prefix < max && leftText.charAt(prefix) == rightText.charAt(prefix)) {
            prefix++;
        }
        int suffix = 0;
        while (suffix < max - prefix && leftText.charAt(leftText.length() - 1 - suffix) == rightText.charAt(rightText.length() - 1 - suffix)) {
            suffix++;
        }
        final List<LineNode> entries = new ArrayList<>();
        if (prefix > 0) {
            entries.add(matchedPiece(left, 0, prefix, right, 0, prefix));
        }
        if (suffix > 0) {
            entries.add(matchedPiece(left, leftText.length() - suffix, leftText.length(), right, rightText.length() - suffix, rightText.length()));
        }
        return entries;
    }

    @NotNull
    private static LineNode matchedPiece(@NotNull List<String> left, int leftFrom, int leftTo, @NotNull List<String> right, int rightFrom, int rightTo) {
        final LineNode leftSegment = LineNode.segment(pieces(left, leftFrom, leftTo));
        LineNode.link(leftSegment, LineNode.segment(pieces(right, rightFrom, rightTo)));
        return leftSegment.first();
    }

    /** The per-line pieces of the characters from..to (exclusive) of the joined lines. */
    @NotNull
    private static List<LineNode> pieces(@NotNull List<String> lines, int from, int to) {
        final List<LineNode> pieces = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < lines.size() && start < to; i++) {
            final int end = start + lines.get(i).length();
            if (end > from) {
                pieces.add(LineNode.leaf(i, Math.max(from, start) - start, Math.min(to, end) - start));
            }
            start = end;
        }
        return pieces;
    }

    @NotNull
    private List<String> lines(@NotNull DiffSide side) {
        return side == DiffSide.LEFT ? leftLines : rightLines;
    }

    /**
     * The rows of the layout as keys; the text of a key is that of the side's line, or of the left line, else the
     * right one, for both sides.
     */
    private final class RowSource implements SideSource {
        @Nullable
        private final DiffSide side;

        RowSource(@Nullable DiffSide side) {
            this.side = side;
        }

        @Override
        public int getKeyCount() {
            return lineCount();
        }

        @Override
        public int getLeftLineCount() {
            return leftLines.size();
        }

        @Override
        public int getRightLineCount() {
            return rightLines.size();
        }

        @Override
        public int getRowIndex(int key) {
            return key;
        }

        @NotNull
        @Override
        public Object[] getAuxiliaries(int key) {
            if (side != null) {
                return lineData(key, side);
            }
            final Object[] left = lineData(key, DiffSide.LEFT);
            final Object[] right = lineData(key, DiffSide.RIGHT);
            final Object[] both = Arrays.copyOf(left, left.length + right.length);
            System.arraycopy(right, 0, both, left.length, right.length);
            return both;
        }

        @NotNull
        @Override
        public String getText(int key) {
            if (side != null) {
                return DiffLayout.this.lineText(key, side);
            }
            return DiffLayout.this.lineText(key, getLeftLine(key) >= 0 ? DiffSide.LEFT : DiffSide.RIGHT);
        }

        @Override
        public int getLeftLine(int key) {
            return lineNumber(key, DiffSide.LEFT);
        }

        @Override
        public int getRightLine(int key) {
            return lineNumber(key, DiffSide.RIGHT);
        }

        @NotNull
        @Override
        public String lineText(int line) {
            final List<String> lines = lines(side != null ? side : DiffSide.LEFT);
            return line >= 0 && line < lines.size() ? lines.get(line) : "";
        }
    }
}
