/*
 * Immutable record of a current range and a previous range, each with a start, an end and one line
 * inside it, plus a non-null CommitNode for the previous side. The constructor asserts that each
 * line lies within its range, ends included, and toString prints every field.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GraphExtension {
    final int currentStart;
    final int currentEnd;
    final int currentLine;
    final int previousStart;
    final int previousEnd;
    final int previousLine;
    /**
     * Required to be non-null; a null argument throws IllegalArgumentException before any field is
     * set.
     */
    final CommitNode previousNodes;

    protected GraphExtension(int currentStart, int currentEnd, int currentLine, int previousStart, int previousEnd, int previousLine, @NotNull CommitNode previousNodes) {
        if (previousNodes == null) {
            GraphExtension.reportNull(0);
        }
        boolean conditionOk = currentStart <= currentLine && currentLine <= currentEnd;
        Assertions.check(conditionOk, currentStart + " " + currentLine + " " + currentEnd);
        boolean previousConditionOk = previousStart <= previousLine && previousLine <= previousEnd;
        Assertions.check(previousConditionOk, previousStart + " " + previousLine + " " + previousEnd);
        this.currentStart = currentStart;
        this.currentEnd = currentEnd;
        this.currentLine = currentLine;
        this.previousStart = previousStart;
        this.previousEnd = previousEnd;
        this.previousLine = previousLine;
        this.previousNodes = previousNodes;
    }

    public String toString() {
        return "Extension{currentStart=" + this.currentStart + ", currentEnd=" + this.currentEnd + ", currentLine=" + this.currentLine + ", previousStart=" + this.previousStart + ", previousEnd=" + this.previousEnd + ", previousLine=" + this.previousLine + ", previousNodes=" + String.valueOf(this.previousNodes) + '}';
    }

    private static /* synthetic */ void reportNull(int n) {
        String string = String.format("Argument %s for @NotNull parameter must not be null", "6");
        throw new IllegalArgumentException(string);
    }
}
