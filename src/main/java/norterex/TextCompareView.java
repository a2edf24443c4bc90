/*
 * Shows two texts in StyledText panes under title labels, diffs them line by line and paints the
 * changed lines, plus the differing characters on sides set to character granularity. setContent
 * loads both panes and calls highlight, which splits the texts into lines, runs the diff into
 * blocks and rebuilds each pane's line backgrounds and style ranges. Later edits in a pane rerun
 * highlight through its Modify listener. Scrolling or moving the caret in one pane sets the other
 * pane's top line through otherLine unless symmetric is off. The shared syncing flag stops
 * programmatic text loads from re-highlighting and stops scroll syncing from echoing back.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Two text panes side by side; the lines in which they differ have a colored background.
 */
public final class TextCompareView implements CompareView {
    @NotNull
    private final Composite control;
    @NotNull
    private final Label leftTitle;
    @NotNull
    private final Label rightTitle;
    @NotNull
    private final Pane left;
    @NotNull
    private final Pane right;
    @NotNull
    private final CompareViewSettings settings;
    @NotNull
    private final Color changedColor;
    @NotNull
    private final Color characterColor;
    @NotNull
    private final Color identicalColor;

    /**
     * Changed line ranges from the last highlight, in diff order; empty when the texts match or
     * the diff was cancelled. otherLine and ChangeCommand walk it front to back.
     */
    @NotNull
    private List<SequenceBlock> blocks = List.of();
    private boolean okWithGreen;
    private boolean symmetric = true;
    /**
     * Set while a pane's text is replaced or the other pane is scrolled; the Modify listener and
     * sync both skip their work while it is set.
     */
    private boolean syncing;

    public TextCompareView(@NotNull Composite parent, boolean leftEditable, boolean rightEditable, @NotNull CompareContext compareContext, @NotNull TextSettings textSettings, @NotNull CompareViewSettings settings) {
        this.settings = settings;
        final Display display = parent.getDisplay();
        // These colors belong to this view and are released by the Dispose listener registered at
        // the end of the constructor.
        changedColor = new Color(display, 255, 235, 200);
        characterColor = new Color(display, 255, 200, 140);
        identicalColor = new Color(display, 225, 245, 225);

        control = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, true);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        control.setLayout(layout);
        // The two labels fill the first row of the two-column grid and the panes, created next,
        // fill the second, so this order puts each title above its pane.
        leftTitle = new Label(control, SWT.NONE);
        leftTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        rightTitle = new Label(control, SWT.NONE);
        rightTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        left = new Pane(leftEditable, DiffSide.LEFT);
        right = new Pane(rightEditable, DiffSide.RIGHT);
        control.addListener(SWT.Dispose, event -> {
            changedColor.dispose();
            characterColor.dispose();
            identicalColor.dispose();
        });
    }

    @NotNull
    public Control getControl() {
        return control;
    }

    public void setLeftTitle(@NotNull String title) {
        leftTitle.setText(title);
    }

    public void setRightTitle(@NotNull String title) {
        rightTitle.setText(title);
    }

    /**
     * Shows two texts. okWithGreen colors identical texts green; a side with {@link DiffGranularity#CHARACTERS} also
     * marks the differing characters of its changed lines. A refresh keeps the positions, else with showFirstChange
     * the first change is shown; a given line is shown instead.
     */
    public void setContent(@NotNull String leftText, @NotNull String rightText, boolean okWithGreen, @NotNull DiffGranularity leftGranularity, @NotNull DiffGranularity rightGranularity,
                           @Nullable String leftName, @Nullable String rightName, @NotNull CompareTrigger trigger, boolean showFirstChange, @Nullable Integer leftLine, @Nullable Integer rightLine, @NotNull ParentRef syntax) {
        this.okWithGreen = okWithGreen;
        left.granularity = leftGranularity;
        right.granularity = rightGranularity;
        if (leftName != null) {
            setLeftTitle(leftName);
        }
        if (rightName != null) {
            setRightTitle(rightName);
        }
        // The top lines are read before the texts change, because replacing the text resets them;
        // a refresh restores them afterwards.
        final int leftTop = left.text.getTopIndex();
        final int rightTop = right.text.getTopIndex();
        // Both panes are loaded with syncing set, so the Modify listeners do not diff half-loaded
        // content; highlight runs once, below, on both new texts.
        left.setText(leftText);
        right.setText(rightText);
        highlight();
        // A refresh restores the saved top lines; otherwise a given left line wins over a given
        // right line, each shown in its own pane, and only when neither is given does
        // showFirstChange apply.
        if (trigger == CompareTrigger.REFRESH) {
            left.text.setTopIndex(leftTop);
            right.text.setTopIndex(rightTop);
        } else if (leftLine != null || rightLine != null) {
            (leftLine != null ? left : right).showLine(leftLine != null ? leftLine : rightLine);
        } else if (showFirstChange && !blocks.isEmpty()) {
            // The caret goes to the first line of the first block on the left, and showLine's sync
            // scrolls the right pane alongside.
            left.showLine(blocks.get(0).getLeftFrom());
        }
    }

    /** Whether the panes scroll together. */
    public void setSymmetric(boolean symmetric) {
        this.symmetric = symmetric;
    }

    /** Compares the texts again with the current settings. */
    public void applySettings() {
        highlight();
    }

    public int getChangeCount() {
        return blocks.size();
    }

    @Override
    @NotNull
    public TextModel getLeftTextModel() {
        return left;
    }

    @Override
    @NotNull
    public TextModel getRightTextModel() {
        return right;
    }

    @Override
    @NotNull
    public AnnotationModel getLeftAnnotationModel() {
        return left;
    }

    @Override
    @NotNull
    public AnnotationModel getRightAnnotationModel() {
        return right;
    }

    @Override
    public void registerCommands(@NotNull ComparePanel panel) {
        panel.register(CompareCommands.NEXT_CHANGE, new ChangeCommand(Translations.translate("Next Change"), true));
        panel.register(CompareCommands.PREVIOUS_CHANGE, new ChangeCommand(Translations.translate("Previous Change"), false));
    }

    private void highlight() {
        // Works on the widgets' current text, so it serves both setContent and edits typed into a
        // pane.
        final LineList leftLines = LineList.split(left.text.getText());
        final LineList rightLines = LineList.split(right.text.getText());
        final DiffSettings diffSettings = settings.getSettings();
        try {
            // The empty lambda is a no-op callback; if the diff is cancelled, blocks become empty
            // and nothing is marked.
            blocks = new CancelableDiff(new LinePair(leftLines, rightLines), diffSettings.getTuning(), () -> {}, diffSettings.getLimits().getLimit()).compute();
        } catch (CancelledException ex) {
            blocks = List.of();
        }
        // Green only when the diff found no block and the caller asked for okWithGreen; otherwise
        // null restores the default background.
        final Color background = blocks.isEmpty() && okWithGreen ? identicalColor : null;
        left.text.setBackground(background);
        right.text.setBackground(background);
        // Old line backgrounds and character ranges are dropped first, because markLines and
        // markCharacters only add.
        left.clear();
        right.clear();
        for (SequenceBlock block : blocks) {
            left.markLines(block.getLeftFrom(), block.getLeftTo());
            right.markLines(block.getRightFrom(), block.getRightTo());
            for (int i = 0; block.getLeftFrom() + i <= block.getLeftTo() && block.getRightFrom() + i <= block.getRightTo(); i++) {
                markCharacters(leftLines.get(block.getLeftFrom() + i), block.getLeftFrom() + i, rightLines.get(block.getRightFrom() + i), block.getRightFrom() + i);
            }
        }
        // Ranges are collected during the loop and set once per pane, replacing any earlier ones.
        left.text.setStyleRanges(left.ranges.toArray(new StyleRange[0]));
        right.text.setStyleRanges(right.ranges.toArray(new StyleRange[0]));
    }

    // marks what lies between the common start and the common end of two changed lines
    private void markCharacters(@NotNull String leftLine, int leftIndex, @NotNull String rightLine, int rightIndex) {
        // Length of the common prefix of the two lines.
        int start = 0;
        while (start < leftLine.length() && start < rightLine.length() && leftLine.charAt(start) == rightLine.charAt(start)) {
            start++;
        }
        int end = 0;
        // The common suffix is counted only in what the prefix left, so the two never overlap. For
        // abcXdef and abcYYdef, start is 3 and end is 3, so the left side marks offsets 3 to 4 (X)
        // and the right side 3 to 5 (YY).
        while (end < leftLine.length() - start && end < rightLine.length() - start && leftLine.charAt(leftLine.length() - 1 - end) == rightLine.charAt(rightLine.length() - 1 - end)) {
            end++;
        }
        left.markCharacters(leftIndex, start, leftLine.length() - end);
        right.markCharacters(rightIndex, start, rightLine.length() - end);
    }

    // the line of the other side that stands beside the line of a side
    private int otherLine(int line, @NotNull DiffSide side) {
        // Offset that lines after the last passed block have on the other side; it stays 0 before
        // the first block.
        int delta = 0;
        for (SequenceBlock block : blocks) {
            final DiffSide other = side == DiffSide.LEFT ? DiffSide.RIGHT : DiffSide.LEFT;
            // Blocks are taken to be in ascending order, so once a block starts after the line, no
            // later block can contain it.
            if (line < block.startLine(side)) {
                break;
            }
            if (line <= block.endLine(side)) {
                return Math.max(block.startLine(other), Math.min(block.endLine(other), block.startLine(other) + line - block.startLine(side)));
            }
            delta = block.endLine(other) - block.endLine(side);
        }
        // Clamped at 0 so a negative shift cannot give a line above the top.
        return Math.max(0, line + delta);
    }

    private final class Pane implements TextModel, AnnotationModel {
        @NotNull
        private final StyledText text;
        @NotNull
        private final DiffSide side;
        /**
         * Character style ranges gathered by markCharacters during one highlight; the outer class
         * applies them and clears them.
         */
        private final List<StyleRange> ranges = new ArrayList<>();
        @NotNull
        private DiffGranularity granularity = DiffGranularity.NONE;

        Pane(boolean editable, @NotNull DiffSide side) {
            this.side = side;
            text = new StyledText(control, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
            text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            text.setEditable(editable);
            // Any change to the text, typed or set from code, reruns the diff unless syncing is
            // set.
            text.addListener(SWT.Modify, event -> {
                if (!syncing) {
                    highlight();
                }
            });
            // Both scrolling and caret moves align the other pane.
            text.getVerticalBar().addListener(SWT.Selection, event -> sync());
            text.addCaretListener(event -> sync());
        }

        @Override
        @NotNull
        public String getText() {
            return text.getText();
        }

        void setText(@NotNull String content) {
            syncing = true;
            try {
                text.setText(content);
            } finally {
                syncing = false;
            }
        }

        void clear() {
            ranges.clear();
            // Resets the background of every line of the pane.
            text.setLineBackground(0, text.getLineCount(), null);
        }

        void markLines(int from, int to) {
            // A range whose end is below its start marks no line, and a range past the end of the
            // text is cut at the last line.
            if (from <= to && from < text.getLineCount()) {
                text.setLineBackground(from, Math.min(to, text.getLineCount() - 1) - from + 1, changedColor);
            }
        }

        void markCharacters(int line, int start, int end) {
            if (granularity == DiffGranularity.CHARACTERS && start < end && line < text.getLineCount()) {
                final int offset = text.getOffsetAtLine(line);
                // The end is clamped to the text length so the range never runs past the last
                // character; a range that comes out empty is skipped.
                final int length = Math.min(end, text.getCharCount() - offset) - start;
                if (length > 0) {
                    ranges.add(new StyleRange(offset + start, length, null, characterColor));
                }
            }
        }

        void showLine(int line) {
            // The line is clamped to 0 through line count minus 1. The caret moves to the line's
            // start, the view scrolls there and the other pane follows.
            text.setCaretOffset(text.getOffsetAtLine(Math.max(0, Math.min(line, text.getLineCount() - 1))));
            text.showSelection();
            sync();
        }

        private void sync() {
            // Also returns while syncing, so setting the other pane's top line cannot make that
            // pane sync this one back.
            if (!symmetric || syncing) {
                return;
            }
            syncing = true;
            try {
                (side == DiffSide.LEFT ? right : left).text.setTopIndex(otherLine(text.getTopIndex(), side));
            } finally {
                syncing = false;
            }
        }
    }

    private final class ChangeCommand extends Command {
        private final boolean next;

        ChangeCommand(@NotNull String label, boolean next) {
            super(label);
            this.next = next;
        }

        @Override
        protected void execute() {
            // Uses the right pane only while it has the focus, the left pane otherwise, and starts
            // from the line of its caret.
            final Pane pane = right.text.isFocusControl() ? right : left;
            final int line = pane.text.getLineAtOffset(pane.text.getCaretOffset());
            SequenceBlock target = null;
            for (SequenceBlock block : blocks) {
                final int start = block.startLine(pane.side);
                if (next ? start > line && target == null : start < line) {
                    target = block;
                }
            }
            if (target != null) {
                // Nothing happens when no block lies in that direction.
                pane.showLine(target.startLine(pane.side));
            }
        }
    }
}
