package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The range of a change inside lines: start and end (line, column) and the line it is anchored to, on each side.
 */
record InlineDiffRange(int leftStartLine, int leftStartColumn, int leftEndLine, int leftEndColumn, int leftLine,
                       int rightStartLine, int rightStartColumn, int rightEndLine, int rightEndColumn, int rightLine,
                       @NotNull InlineMatch.Kind kind) {
}
